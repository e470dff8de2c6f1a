/*
 * Default-argument bridge for bringIntoView: when bit 0 of mask is set, bounds is replaced with
 * null before delegating to the target, and a non-null trailing object is rejected.
 */
package app.core;

public abstract class DefaultArgsBridge2 {
    public static /* synthetic */ Object bringIntoView$default(BringIntoViewTarget target, BoundsRect bounds, SuspendContinuation continuation, int mask, Object object) {
        if (object != null) {
            throw new UnsupportedOperationException(
                    "Super calls with default arguments not supported in this target, function: bringIntoView"
            );
        }
        if ((mask & 1) != 0) {
            bounds = null;
        }
        return target.bringIntoView(bounds, continuation);
    }
}
