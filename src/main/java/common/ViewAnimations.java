/*
 * Animates a view's layout height frame by frame through its LayoutParams, requesting a layout at
 * each step. collapse shrinks a view to zero and then hides it. expand measures a container's full
 * height and grows it to that height. Both put the height setting back, or set it to wrap content,
 * when the animation ends.
 */
package common;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Height animations that open and close blocks of a screen.
 */
public final class ViewAnimations {

    /**
     * Told when an animation has finished.
     */
    public interface OnEndListener {
        void onEnd();
    }

    private ViewAnimations() {
    }

    /**
     * Collapses the view without notifying anyone at the end.
     */
    public static void collapse(View view, int duration) {
        collapse(view, duration, null);
    }

    /**
     * Shrinks the view from its height to nothing over duration ms and then hides it (GONE). Its
     * own height setting is put back afterwards, so showing it again gives its usual size.
     */
    public static void collapse(final View view, int duration, final OnEndListener listener) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        final int initialHeight = view.getMeasuredHeight();
        // A view with no layout params, already hidden or not yet measured is hidden at once. The
        // listener still runs, so the caller's follow-up happens either way.
        if (params == null || view.getVisibility() == View.GONE || initialHeight <= 0) {
            view.setVisibility(View.GONE);
            if (listener != null) {
                listener.onEnd();
            }
            return;
        }
        final int originalHeight = params.height;
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Example: from 200px, the halfway point gives 100px. The last frame sets exactly
                // 0, so rounding leaves no sliver.
                params.height = interpolatedTime >= 1f ? 0 : initialHeight - (int) (initialHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Declares that the bounds change, so the surrounding layout is redrawn during the
                // animation.
                return true;
            }
        };
        animation.setDuration(duration);
        animation.setAnimationListener(new EndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                // Restores the height the params had before, e.g. WRAP_CONTENT, now that the view
                // is hidden.
                params.height = originalHeight;
                view.requestLayout();
                if (listener != null) {
                    listener.onEnd();
                }
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Shows view inside container and grows container from its current height to the height it
     * needs with view shown, over duration ms. The container then wraps its content again.
     */
    public static void expand(final View container, View view, int duration) {
        final ViewGroup.LayoutParams params = container.getLayoutParams();
        // A hidden container starts from 0, a visible one from its current height.
        final int startHeight = container.getVisibility() == View.VISIBLE ? container.getHeight() : 0;
        view.setVisibility(View.VISIBLE);
        container.setVisibility(View.VISIBLE);
        if (params == null) {
            return;
        }
        // Measured at the parent's width, so wrapped text gets its real height. Without a laid-out
        // parent, the width is left unconstrained.
        int parentWidth = container.getParent() instanceof View ? ((View) container.getParent()).getWidth() : 0;
        int widthSpec = parentWidth > 0
                ? View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        container.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = container.getMeasuredHeight();
        final int originalHeight = params.height;
        // Pinned to the start height before the first frame, so the container doesn't flash at
        // full size.
        params.height = startHeight;
        container.requestLayout();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Example: from 0 to 300px, the halfway point gives 150px.
                params.height = startHeight + (int) ((targetHeight - startHeight) * interpolatedTime);
                container.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(duration);
        animation.setAnimationListener(new EndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // MATCH_PARENT is kept; any other setting, a fixed height included, becomes
                // WRAP_CONTENT.
                params.height = originalHeight == ViewGroup.LayoutParams.MATCH_PARENT
                        ? originalHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
                container.requestLayout();
            }
        });
        container.startAnimation(animation);
    }

    /**
     * The start and repeat callbacks are empty, so the listeners above override only the end.
     */
    private abstract static class EndListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
