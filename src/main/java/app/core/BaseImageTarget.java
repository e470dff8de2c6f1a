/*
 * Gives Glide Target implementations empty load-started, load-failed, load-cleared and destroy
 * callbacks, so subclasses override only what they need.
 */
package app.core;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.Target;

public abstract class BaseImageTarget implements Target {
    @Override
    public void onLoadStarted(Drawable drawable) {
    }

    @Override
    public void onLoadFailed(Drawable drawable) {
    }

    @Override
    public void onLoadCleared(Drawable drawable) {
    }

    @Override
    public void onDestroy() {
    }
}
