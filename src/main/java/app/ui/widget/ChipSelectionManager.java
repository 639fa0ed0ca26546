/*
 * Tracks checked chip ids in a set, with a map from id to Chip, and keeps each Chip's own checked
 * state in step with that set. check adds an id and, in single-selection mode, first unchecks the
 * chip found for the first checked id. uncheck removes an id but refuses when a user action would
 * clear the last one. The swap looks up the previous chip in chipsById, so an id missing from that
 * map stays in the set.
 */
package app.ui.widget;

import android.view.View;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;


public final class ChipSelectionManager {
    public final HashMap chipsById = new HashMap();
    public final HashSet checkedIds = new HashSet();
    public WidgetListener listener;
    public boolean selectionRequired;
    public boolean singleSelection;

    public final boolean check(Chip chip) {
        int id = chip.getId();
        // An id that is already checked returns false before any other chip is touched.
        if (checkedIds.contains(Integer.valueOf(id))) {
            return false;
        }
        // getFirstCheckedId returns -1 unless singleSelection is on, so in multi-selection mode no
        // chip is unchecked here.
        int firstId = getFirstCheckedId();
        Chip previousChip = (Chip) chipsById.get(Integer.valueOf(firstId));
        if (previousChip != null) {
            uncheck(previousChip, false);
        }
        boolean added = checkedIds.add(Integer.valueOf(id));
        // The set is updated before the chip, and setChecked is skipped for a chip that is already
        // checked.
        if (!chip.isChecked()) {
            chip.setChecked(true);
        }
        return added;
    }

    /**
     * Ids come back in the group's child order, not set order. Checked ids that belong to no
     * Chip child are dropped.
     */
    public final ArrayList getCheckedIds(ChipGroup group) {
        // Walks the group's children against a copy of the set.
        HashSet snapshot = new HashSet(checkedIds);
        ArrayList result = new ArrayList();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Chip) {
                if (snapshot.contains(Integer.valueOf(child.getId()))) {
                    result.add(Integer.valueOf(child.getId()));
                }
            }
        }
        return result;
    }

    /**
     * Returns -1 when singleSelection is off or nothing is checked. With several ids, the
     * HashSet's iteration order decides which one comes back.
     */
    public final int getFirstCheckedId() {
        if (singleSelection && !checkedIds.isEmpty()) {
            return ((Integer) checkedIds.iterator().next()).intValue();
        }
        return -1;
    }

    public final boolean uncheck(Chip chip, boolean actionTaken) {
        int id = chip.getId();
        if (!checkedIds.contains(Integer.valueOf(id))) {
            return false;
        }
        // The last checked chip stays checked when the user tries to clear it.
        if (actionTaken && checkedIds.size() == 1 && checkedIds.contains(Integer.valueOf(id))) {
            chip.setChecked(true);
            return false;
        }
        // Reached when actionTaken is false or other ids remain. Example: with only id 7 checked,
        // uncheck(chip7, true) keeps it, while uncheck(chip7, false), as check calls it, removes
        // 7.
        boolean removed = checkedIds.remove(Integer.valueOf(id));
        if (chip.isChecked()) {
            chip.setChecked(false);
        }
        return removed;
    }

    public void setOnCheckedStateChangeListener(WidgetListener accountInfo) {
        this.listener = accountInfo;
    }
}
