/*
 * Keeps weak references to an activity and a global-layout listener, so holding this object does
 * not keep either alive. Releasing removes the listener from the activity's content-view tree
 * observer when both are still reachable. It then clears both references, so later releases do
 * nothing.
 */
package app.core;

import android.app.Activity;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class WeakLayoutListener implements Releasable {
  public WeakReference activityRef;
  public WeakReference listenerRef;

  public WeakLayoutListener(Activity activity, ViewTreeObserver.OnGlobalLayoutListener listener) {
    this.activityRef = new WeakReference(activity);
    this.listenerRef = new WeakReference(listener);
  }

  @Override
  public void release() {
    Activity activity = (Activity) this.activityRef.get();
    ViewTreeObserver.OnGlobalLayoutListener listener =
        (ViewTreeObserver.OnGlobalLayoutListener) this.listenerRef.get();
    if ((activity != null) && (listener != null)) {
      KeyboardListenerRegistry.getContentView(activity).getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }
    this.activityRef.clear(); this.listenerRef.clear();
  }
}
