// Members of ChipSelectionManager that nothing in this tree reaches and that cannot compile here (private library members); set apart as they are, out of the build.
package app.ui.widget;

import com.google.android.material.chip.ChipGroup;

import java.util.HashSet;

import app.binding.LocalBindingManager;
import app.ui3.PrivaViaSyncClient;

public final class ChipSelectionManagerUnbuiltKinds {
    public WidgetListener listener;
    public final HashSet checkedIds = new HashSet();

    public final void dispatchSelectionChange() {
        WidgetListener accountInfo = this.listener;
        if (accountInfo != null) {
            new HashSet(checkedIds);
            ChipGroup chipGroup = (ChipGroup) ((PrivaViaSyncClient) accountInfo).delegate;
            s7.e_2 onCheckedStateChangeListener = chipGroup.n;
            if (onCheckedStateChangeListener != null) {
                chipGroup.s.getCheckedIds(chipGroup);
                ChipGroup chipGroup2 = (ChipGroup) ((LocalBindingManager) onCheckedStateChangeListener).target;
                if (chipGroup2.s.singleSelection) {
                    chipGroup2.getCheckedChipId();
                    throw null;
                }
            }
        }
    }
}
