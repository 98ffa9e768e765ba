/*
 * Keeps a chip group's shared state in step with its children. When a Chip is added to chipGroup,
 * it gets an id if it lacks one, is recorded in group's chipsById map, is checked in the group
 * state if it is already checked, and receives a kind 0 ChipCheckListener. Removal undoes these
 * steps. Both callbacks then forward to delegate, so an outside hierarchy listener still sees
 * every child. group must be assigned before any chip is added or removed.
 */
package app.chip;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.n_2;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.WeakHashMap;

import q4.BaseActivity;

public final class ChipGroupHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
    public ViewGroup.OnHierarchyChangeListener delegate;
    public final ChipGroup chipGroup;
    // The group's checked state (ChipGroup 1.4.0 keeps its own private).
    public BaseActivity group;

    public ChipGroupHierarchyListener(ChipGroup chipGroup) {
        this.chipGroup = chipGroup;
    }

    @Override
    public final void onChildViewAdded(View parent, View child) {
        ChipGroup chipGroup = this.chipGroup;

        // Children of any other parent and non-chip children are only forwarded.
        if (parent == chipGroup &&
                (child instanceof Chip)) {
            int i = child.getId();
            // An id of -1 (View.NO_ID) would be shared by every id-less chip as a map key, so a
            // unique id is generated before the chip is stored.
            if (i == -1) {
                child.setId(View.generateViewId());
            }
            BaseActivity baseActivity = this.group;
            Chip chip1 = (Chip) child;

            int i1 = chip1.getId();
            baseActivity.chipsById.put(Integer.valueOf(i1), chip1);
            boolean bool1 = chip1.isChecked();
            // A chip that arrives already checked is registered in the group state, so a preset
            // selection counts.
            if (bool1) {
                baseActivity.check(chip1);
            }

            n_2 n2 = new n_2(29, baseActivity);
            ChipCheckListener checkListener = new ChipCheckListener(chip1, 0);
            checkListener.internal = n2;
            chip1.setOnCheckedChangeListener(checkListener);
        }

        ViewGroup.OnHierarchyChangeListener onHierarchyChangeListener = this.delegate;
        if (onHierarchyChangeListener != null) {
            onHierarchyChangeListener.onChildViewAdded(parent, child);
        }
    }

    @Override
    public final void onChildViewRemoved(View parent, View child) {
        ChipGroup chipGroup = this.chipGroup;
        if (parent == chipGroup && (child instanceof Chip)) {
            BaseActivity group = this.group;
            Chip removedChip = (Chip) child;

            group.getClass();

            // Detaching the listener first means later checked changes on the removed chip no
            // longer reach this group.
            removedChip.setOnCheckedChangeListener(null);

            int localInt = removedChip.getId();

            group.chipsById.remove(Integer.valueOf(localInt));

            int localInt1 = removedChip.getId();

            group.checkedIds.remove(localInt1);
        }
        ViewGroup.OnHierarchyChangeListener onHierarchyChangeListener = this.delegate;
        if (onHierarchyChangeListener != null) {
            onHierarchyChangeListener.onChildViewRemoved(parent, child);
        }
    }
}
