// Kinds of CheckedChangeListener that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.ui;

import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;
import com.google.android.material.internal.MaterialCheckable;

import app.misc.DispatchHolder;
import app.ui.widget.ChipSelectionManager;

public final class CheckedChangeListenerUnbuiltKinds implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final Object target;

    public CheckedChangeListenerUnbuiltKinds(Object object, int i) {
        this.mode = i;
        this.target = object;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (this.mode) {
            case 8:
                Chip chip = (Chip) this.target;
                MaterialCheckable.OnCheckedChangeListener rankedItem2 = chip.u;
                if (rankedItem2 != null) {
                    ChipSelectionManager chipSelectionManager = (ChipSelectionManager) ((DispatchHolder) rankedItem2).owner;
                    boolean lastResult2;
                    if (z) {
                        // check and uncheck return whether the group selection changed, and the
                        // change is dispatched only then. uncheck also receives selectionRequired.
                        lastResult2 = chipSelectionManager.check(chip);
                    } else {
                        lastResult2 = chipSelectionManager.uncheck(chip, chipSelectionManager.selectionRequired);
                    }
                    if (lastResult2) {
                        chipSelectionManager.dispatchSelectionChange();
                    }
                }
                // The chip's own listener is called after the group update, whether or not the
                // selection changed.
                CompoundButton.OnCheckedChangeListener listener = chip.t;
                if (listener != null) {
                    listener.onCheckedChanged(compoundButton, z);
                }
                break;
        }
    }
}
