/*
 * Receives a changed Rect through a single callback method.
 */
package app.core;

import android.graphics.Rect;

public interface RectConsumer {
    void onRectChanged(Rect rect);
}
