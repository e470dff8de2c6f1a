/*
 * Keeps the checked state of a group of checkable views in sync, in single- or multi-selection
 * mode. Views register through addCheckable, which installs an internal listener so that user
 * toggles flow through checkItem and uncheckItem. Those methods update checkedIds first and only
 * then the view, so the view's re-entrant callback finds nothing to change and returns false. The
 * listener is told only when the set really changed, and it always receives a copy.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.internal.MaterialCheckable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CheckableGroupController {
    /**
     * Keyed by view id; a second view with the same id replaces the first.
     */
    public final Map<Integer, MaterialCheckable> checkableViews = new HashMap();
    public final Set<Integer> checkedIds = new HashSet();
    public OnCheckedChangeListener listener;
    public boolean selectionRequired;
    public boolean singleSelection;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(Set<Integer> set);
    }

    public void addCheckable(final MaterialCheckable checkable) {
        this.checkableViews.put(Integer.valueOf(checkable.getId()), checkable);
        if (checkable.isChecked()) {
            checkItem(checkable);
        }
        checkable.setInternalOnCheckedChangeListener(new MaterialCheckable.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Object view, boolean checked) {
                handleChanged((MaterialCheckable) view, checked);
            }

            public void handleChanged(MaterialCheckable changedView, boolean checked) {
                boolean changed;
                if (checked) {
                    changed = CheckableGroupController.this.checkItem(changedView);
                } else {
                    // With selectionRequired set, unchecking the last checked view is refused and
                    // the view is checked again.
                    changed = CheckableGroupController.this.uncheckItem(changedView, CheckableGroupController.this.selectionRequired);
                }
                if (changed) {
                    CheckableGroupController.this.notifyCheckedChanged();
                }
            }
        });
    }

    public void checkById(int id) {
        MaterialCheckable checkable = this.checkableViews.get(Integer.valueOf(id));
        if (checkable == null) {
            return;
        }
        if (checkItem(checkable)) {
            notifyCheckedChanged();
        }
    }

    public final boolean checkItem(MaterialCheckable checkable) {
        int id = checkable.getId();
        if (this.checkedIds.contains(Integer.valueOf(id))) {
            return false;
        }
        // In single selection this finds the currently checked view and unchecks it, so only the
        // new one stays checked; in multi selection getCheckedId gives -1.
        MaterialCheckable previous = this.checkableViews.get(Integer.valueOf(getCheckedId()));
        if (previous != null) {
            uncheckItem(previous, false);
        }
        boolean add = this.checkedIds.add(Integer.valueOf(id));
        if (!checkable.isChecked()) {
            checkable.setChecked(true);
        }
        return add;
    }

    public void uncheckAll() {
        // Sampled before the loop so that one notification is sent, and none when nothing was
        // checked.
        boolean hadChecked = !this.checkedIds.isEmpty();
        for (MaterialCheckable checkable : this.checkableViews.values()) {
            uncheckItem(checkable, false);
        }
        if (hadChecked) {
            notifyCheckedChanged();
        }
    }

    public Set<Integer> getCheckedIds() {
        // Returns a copy, so callers and listeners cannot change the internal set.
        return new HashSet(this.checkedIds);
    }

    public List<Integer> findCheckedChildIds(ViewGroup viewGroup) {
        Set<Integer> checkedIds = getCheckedIds();
        // The result follows the children's order in the view group and skips non-checkable
        // children and checked ids that are not children.
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childAt = viewGroup.getChildAt(i);
            if ((childAt instanceof MaterialCheckable) && checkedIds.contains(Integer.valueOf(childAt.getId()))) {
                arrayList.add(Integer.valueOf(childAt.getId()));
            }
        }
        return arrayList;
    }

    public int getCheckedId() {
        if (this.singleSelection && !this.checkedIds.isEmpty()) {
            // With a single entry, the iterator's first element is the selected id.
            return this.checkedIds.iterator().next().intValue();
        }
        return -1;
    }

    public boolean isSingleSelection() {
        return this.singleSelection;
    }

    public final void notifyCheckedChanged() {
        OnCheckedChangeListener onCheckedChangeListener = this.listener;
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(getCheckedIds());
        }
    }

    /**
     * Neither the view's checked state nor the listener is touched; the view just stops being
     * tracked.
     */
    public void removeCheckable(MaterialCheckable checkable) {
        checkable.setInternalOnCheckedChangeListener(null);
        this.checkableViews.remove(Integer.valueOf(checkable.getId()));
        this.checkedIds.remove(Integer.valueOf(checkable.getId()));
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.listener = onCheckedChangeListener;
    }

    public void setSelectionRequired(boolean selectionRequired) {
        this.selectionRequired = selectionRequired;
    }

    public void setSingleSelection(boolean singleSelection) {
        // Switching modes clears every check and notifies the listener if any view was checked.
        if (this.singleSelection != singleSelection) {
            this.singleSelection = singleSelection;
            uncheckAll();
        }
    }

    public final boolean uncheckItem(MaterialCheckable checkable, boolean keepLastChecked) {
        int id = checkable.getId();
        if (!this.checkedIds.contains(Integer.valueOf(id))) {
            return false;
        }
        // With keepLastChecked, removing the only checked id is refused and the view is forced
        // back to checked. checkItem passes false here so that single selection can swap items.
        if (keepLastChecked && this.checkedIds.size() == 1 && this.checkedIds.contains(Integer.valueOf(id))) {
            checkable.setChecked(true);
            return false;
        }
        boolean remove = this.checkedIds.remove(Integer.valueOf(id));
        if (checkable.isChecked()) {
            checkable.setChecked(false);
        }
        return remove;
    }
}
