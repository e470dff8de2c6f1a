/*
 * Base fragment keeping a set of item callbacks; the LinkedHashSet keeps registration order and
 * ignores duplicates, so addListener returns false for a callback already registered.
 */
package app.core;

import androidx.fragment.app.Fragment;

import java.util.LinkedHashSet;

public abstract class CallbackFragment
        extends Fragment {

    public final LinkedHashSet listeners;

    public CallbackFragment() {
        listeners = new LinkedHashSet();
    }

    public boolean addListener(ItemCallback itemcallback) {
        return listeners.add(itemcallback);
    }

    public void clearListeners() {
        listeners.clear();
    }
}
