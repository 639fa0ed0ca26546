/*
 * Keeps a ChipGroup's ChipSelectionManager in step with its chip children. Chips added directly to
 * the group are registered by id and hooked to the manager, and removed chips are unhooked and
 * forgotten. Every add or remove, chip or not, is then passed on to passThroughListener when one
 * is set.
 */
package material.chip;

import android.view.View;
import android.view.ViewGroup;

import app.misc.DispatchHolder;
import com.google.android.material.internal.MaterialCheckable;
import app.ui.widget.ChipSelectionManager;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.WeakHashMap;
import androidx.core.view.ViewCompat;


public final class ChipGroupHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
    public final ChipGroup chipGroup;
    public ViewGroup.OnHierarchyChangeListener passThroughListener;

    public ChipGroupHierarchyListener(ChipGroup chipGroup) {
        this.chipGroup = chipGroup;
    }

    @Override
    public final void onChildViewAdded(View parent, View child) {
        ChipGroup group = this.chipGroup;
        if (parent == group && child instanceof Chip) {
            // -1 is View.NO_ID. A generated id is needed because the manager keys chips by id.
            if (child.getId() == -1) {
                WeakHashMap viewMap = ViewCompat.viewMap;
                child.setId(View.generateViewId());
            }

            ChipSelectionManager manager = group.s;
            Chip chip = (Chip) child;
            manager.chipsById.put(chip.getId(), chip);
            // A chip that is already checked when added is passed to manager.check so the manager
            // records the selection.
            if (chip.isChecked()) {
                manager.check(chip);
            }

            chip.setInternalOnCheckedChangeListener(new DispatchHolder(manager, 4));
        }

        if (this.passThroughListener != null) {
            this.passThroughListener.onChildViewAdded(parent, child);
        }

    }

    @Override
    public final void onChildViewRemoved(View parent, View child) {
        ChipGroup group = this.chipGroup;
        if (parent == group && child instanceof Chip) {
            ChipSelectionManager manager = group.s;
            MaterialCheckable checkable = (Chip) child;
            manager.getClass();
            // The internal listener is cleared first, then the id is dropped from both chipsById
            // and checkedIds, so a removed checked chip no longer counts as selected.
            checkable.setInternalOnCheckedChangeListener(null);
            manager.chipsById.remove(Integer.valueOf(checkable.getId()));
            manager.checkedIds.remove(checkable.getId());
        }

        if (this.passThroughListener != null) {
            this.passThroughListener.onChildViewRemoved(parent, child);
        }

    }
}
