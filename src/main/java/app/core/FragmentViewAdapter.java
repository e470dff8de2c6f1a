/*
 * Wraps a view-creation request as a deferred step. It keeps the owner, target frame, inflater,
 * parent and saved state from construction. When attachView runs, it replaces the frame's content
 * with a view made by the owner's delegate from those same inputs.
 */
package app.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class FragmentViewAdapter implements DeferredStep {

    public final ViewLifecycleHelper owner;
    public final FrameLayout holder;
    public final LayoutInflater inflater;
    public final ViewGroup parent;
    public final Bundle savedInstance;

    public FragmentViewAdapter(
            ViewLifecycleHelper owner,
            FrameLayout holder,
            LayoutInflater inflater,
            ViewGroup parent,
            Bundle savedInstance) {
        this.owner = owner;
        this.holder = holder;
        this.inflater = inflater;
        this.parent = parent;
        this.savedInstance = savedInstance;
    }

    @Override
    public final void attachView(ViewDelegate destination) {
        // Clearing first leaves the holder with a single child, so running the step again replaces
        // the old view instead of stacking a second one on top of it.
        holder.removeAllViews();
        holder.addView(ViewLifecycleHelper.delegateOf(owner)
                .createView(inflater, parent, savedInstance));
    }

    @Override
    public final int getType() {
        return 2;
    }
}
