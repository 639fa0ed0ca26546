package app.ui;

import java.util.ArrayList;

/**
 * Row callbacks of the My Wave visible-groups dialog (MyWaveSettingsFragment.showVisibleGroupsDialog).
 * The dialog saves only each group's shown flag (DialogButtonClickListener), so rows are toggled,
 * never moved: a row click or its switch sets the flag, and keys are left to the list.
 */
public final class VisibleGroupsNavigator implements FocusNavigator {
    public final ArrayList<SortOption> items;
    /** Slot 0 holds the adapter, set after this callback is built. */
    public final SectionOrderAdapter[] adapterHolder;

    public VisibleGroupsNavigator(ArrayList<SortOption> items, SectionOrderAdapter[] adapterHolder) {
        this.items = items;
        this.adapterHolder = adapterHolder;
    }

    @Override
    public boolean isItemEnabled(int position, int keyCode) {
        return false;
    }

    /** A row click flips the group's shown flag. Out-of-range positions are ignored. */
    @Override
    public void select(int position) {
        if (position >= 0 && position < items.size()) {
            setFocused(position, !items.get(position).enabled);
        }
    }

    /** The row's switch changed: the flag follows it. Out-of-range positions are ignored. */
    @Override
    public void setFocused(int position, boolean checked) {
        if (position >= 0 && position < items.size()) {
            items.get(position).enabled = checked;
            SectionOrderAdapter adapter = adapterHolder[0];
            if (adapter != null) {
                adapter.notifyItemChanged(position);
            }
        }
    }
}
