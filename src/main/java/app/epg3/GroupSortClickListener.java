/*
 * Handles clicks on three group-list buttons of a GroupListFragment, chosen by the variant.
 * Variant 0 asks whether to reset group names, 1 toggles alphabetical sorting, and any other value
 * sorts by FIRST_ORDER_COMPARATOR with sortMode 1. Every branch does nothing unless
 * fragment.ensureAccess() returns true and the items list is non-empty. The two sort branches
 * follow the same steps in order: leave reorder mode, set sortMode, sort items in place, renumber
 * positions, refresh the adapter and buttons, persist the order and move focus.
 */
package app.epg3;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import app.sports.DismissListener;
import ui.DialogUtils;
import com.albevo.wave_iptv.GroupListFragment;
import com.albevo.wavetvplayer.R;

import java.util.Collections;
import java.util.Iterator;
import androidx.appcompat.app.AlertDialog;

public final class GroupSortClickListener implements View.OnClickListener {

    public final int variant;

    public final GroupListFragment fragment;

    public GroupSortClickListener(GroupListFragment fragment, int i) {
        this.variant = i;
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                GroupListFragment fragment = this.fragment;
                if (fragment.ensureAccess() && !fragment.items.isEmpty()) {
                    Iterator<GroupItem> it = fragment.items.iterator();
                    // The loop stops at the first renamed item; if no item is renamed it runs off
                    // the end and returns without showing a dialog.
                    while (true) {
                        if (!it.hasNext()) {
                            return;
                        }
                        // Only offer the reset when at least one group has a custom name.
                        if (it.next().renamed) {
                            // getContext is checked first because requireContext throws
                            // IllegalStateException when the fragment is not attached.
                            if (fragment.getContext() == null) {
                                return;
                            }
                            DialogUtils.createThemedDialog(0, fragment.requireContext());
                            AlertDialog.Builder builder = DialogUtils.createBuilder(fragment.requireContext());
                            builder.setTitle(R.string.dialog_reset_group_names_title);
                            builder.setMessage(R.string.dialog_reset_group_names_message);
                            // Both buttons use SelectionClickListener on the same fragment:
                            // variant 0 for confirm and variant 1 for cancel.
                            Dialog dialog = DialogUtils.buildDialog(builder.setPositiveButton(R.string.btn_confirmer, new SelectionClickListener(fragment, 0))
                                    .setNegativeButton(R.string.text_annuler, new SelectionClickListener(fragment, 1)), null);
                            // The dismiss callback, DismissListener variant 8, is attached before
                            // show so it covers every way the dialog closes.
                            DialogUtils.setDismissCallback(dialog, new DismissListener(fragment, 8));
                            dialog.show();
                            return;
                        }
                    }
                } else {
                    return;
                }
            case 1:
                GroupListFragment fragment2 = this.fragment;
                if (fragment2.ensureAccess() && !fragment2.items.isEmpty()) {
                    fragment2.exitReorderMode(true);
                    // Toggles between 2 and 3: a value of 2 becomes 3, and 1 or 3 becomes 2. So
                    // the first click after a first-order sort (1) moves to 2 and sorts with the
                    // comparator flag set to true.
                    fragment2.sortMode = fragment2.sortMode == 2 ? 3 : 2;
                    // The comparator flag is true when sortMode is 2 and false when it is 3.
                    Collections.sort(fragment2.items, GroupListFragment.alphabeticalComparator(fragment2.sortMode == 2));
                    // Positions are renumbered after the sort so they match the new list order
                    // before the order is persisted.
                    GroupListFragment.updatePositions(fragment2.items);
                    RecyclerView.Adapter adapter = fragment2.adapter;
                    // The adapter may be null; in that case the refresh is skipped, but the later
                    // steps still run.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    fragment2.updateButtonVisibility();
                    fragment2.persistOrder();
                    fragment2.focusNextButton();
                    return;
                }
                return;
            default:
                GroupListFragment fragment3 = this.fragment;
                if (fragment3.ensureAccess() && !fragment3.items.isEmpty()) {
                    fragment3.exitReorderMode(true);
                    // sortMode 1 marks the first-order sort, so the next alphabetical click moves
                    // it to 2.
                    fragment3.sortMode = 1;
                    Collections.sort(fragment3.items, GroupListFragment.FIRST_ORDER_COMPARATOR);
                    GroupListFragment.updatePositions(fragment3.items);
                    RecyclerView.Adapter adapter2 = fragment3.adapter;
                    if (adapter2 != null) {
                        adapter2.notifyDataSetChanged();
                    }
                    fragment3.updateButtonVisibility();
                    fragment3.persistOrder();
                    fragment3.focusNextButton();
                    return;
                }
                return;
        }
    }
}
