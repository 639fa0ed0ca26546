/*
 * Manages a three-tab subtitle dialog that shares one RecyclerView: each tab owns a
 * MixedRowAdapter wrapping a ListAdapter, and selectTab swaps adapters while saving and restoring
 * each tab's layout state. lastRows remembers the row last used on each tab, and selectRow turns a
 * requested row into focus, falling back to the first enabled row or to the tab itself. As the
 * dialog's key listener, onKey takes over all D-pad arrows: left and right switch tabs, mirrored
 * in right-to-left layouts, while up and down step between enabled rows and leave the list for the
 * tab strip at the top.
 */
package app.subtitle;

import android.content.DialogInterface;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.PreDrawListener;
import app.ui.adapter.MixedRowAdapter;
import app.ui2.FocusChangeListener;
import app.ui2.IndexedClickListener;

import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;
import com.albevo.wavetvplayer.R;

public final class SubtitleDialogTabs implements DialogInterface.OnKeyListener {
    /**
     * Number of tabs; adapters and savedStates are sized by it.
     */
    static final int COUNT = 3;

    public final View root;
    public final HorizontalScrollView tabScroll;
    public final TextView[] tabViews;
    public final RecyclerView optionList;
    public final StickyFocusLinearLayoutManager layoutManager;
    public final MixedRowAdapter[] adapters;
    /**
     * Row remembered per tab, used when focus re-enters that tab's list; cloned, so the caller's
     * array is not changed.
     */
    public final int[] lastRows;
    /**
     * Layout manager state per tab, saved when leaving a tab and restored when returning; null
     * means the tab starts at the top.
     */
    public final Parcelable[] savedStates;
    /**
     * Stays -1 until the constructor's selectTab call, which lets that first call skip saving an
     * outgoing tab.
     */
    public int selectedTab = -1;
    /**
     * Row that selectRow asked for but could not focus yet, or -1; selectTab and onKey read it
     * before the focused child.
     */
    public int focusedRow = -1;
    public int pendingScroll;

    public SubtitleDialogTabs(
            View root,
            ListAdapter[] sources,
            int[] initialRows,
            int initialTab
    ) {
        this.root = root;
        tabScroll =
                (HorizontalScrollView) root.findViewById(R.id.subtitle_dialog_tabs_scroll);
        tabViews = new TextView[]{
                root.findViewById(R.id.subtitle_dialog_tab_tracks),
                root.findViewById(R.id.subtitle_dialog_tab_open_subtitles),
                root.findViewById(R.id.subtitle_dialog_tab_actions)};
        optionList = (RecyclerView) root.findViewById(R.id.subtitle_dialog_options);
        root.getContext();
        layoutManager = new StickyFocusLinearLayoutManager();
        layoutManager.setEdgeItemCount(1);
        optionList.setLayoutManager(layoutManager);
        optionList.setItemAnimator(null);
        // Focus is managed per tab (focusedRow/pendingScroll + selectRow), so the list
        // does not keep focus across layouts on its own.
        optionList.setPreserveFocusAfterLayout(false);
        lastRows = initialRows.clone();
        savedStates = new Parcelable[COUNT];
        adapters = new MixedRowAdapter[COUNT];
        for (int i = 0; i < tabViews.length; i++) {
            ListAdapter source = sources[i];
            adapters[i] = new MixedRowAdapter(source, optionList, 7);
            tabViews[i].setOnFocusChangeListener(new FocusChangeListener(this, i, 2));
            tabViews[i].setOnClickListener(new IndexedClickListener(this, i, 2));
        }
        root.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(this, 2));
        selectTab(initialTab, false);
    }

    /**
     * Focuses a row of the current tab. A position that is out of range or disabled is replaced by
     * the first enabled row; if there is none, focus goes to the tab instead. The position goes
     * into lastRows and focusedRow first, and focusedRow is cleared only once a bound holder
     * accepts focus.
     */
    public final void selectRow(int position) {
        ListAdapter adapter = (ListAdapter) adapters[selectedTab].primary;
        if (position < 0 || position >= adapter.getCount() || !adapter.isEnabled(position)) {
            adapter = (ListAdapter) adapters[selectedTab].primary;
            int next = -1;
            for (int i = 0; i >= 0 && i < adapter.getCount(); i++) {
                if (adapter.isEnabled(i)) {
                    next = i;
                    break;
                }
            }
            position = next;
        }
        if (position == -1) {
            tabViews[selectedTab].requestFocus();
            return;
        }
        lastRows[selectedTab] = position;
        focusedRow = position;
        pendingScroll = 0;
        // While adapter updates are pending, adapter positions may not match the bound holders, so
        // no holder is used and no scroll happens, and focusedRow keeps the position.
        RecyclerView.ViewHolder holder = optionList.hasPendingAdapterUpdates()
                ? null
                : optionList.findViewHolderForAdapterPosition(position);
        if (holder != null && holder.itemView.requestFocus()) {
            focusedRow = -1;
            return;
        }
        // When the row is not bound or refuses focus, scrolling brings it into the layout while
        // focusedRow still names it.
        if (!optionList.hasPendingAdapterUpdates()) {
            layoutManager.scrollToPosition(position);
        }
    }

    // Switches to the given tab; focus follows only while the dialog is shown.
    public final void selectTab(int tab, boolean focusRow) {
        // Ignores the current tab and any index outside the tabs.
        if (tab == selectedTab || tab < 0 || tab >= tabViews.length) return;
        // The outgoing tab's row is focusedRow if set, otherwise the adapter position of the
        // list's focused child, and it is saved to lastRows only when known.
        int sourceRow = focusedRow;
        if (selectedTab >= 0) {
            if (sourceRow == -1) {
                View child = optionList.getFocusedChild();
                sourceRow = child != null ? ((RecyclerView.LayoutParams) child.getLayoutParams()).getAbsoluteAdapterPosition() : -1;
            }
            if (sourceRow != -1) {
                lastRows[selectedTab] = sourceRow;
            }
            if (!optionList.hasPendingAdapterUpdates()) {
                savedStates[selectedTab] = layoutManager.onSaveInstanceState();
            }
        }
        focusedRow = -1;
        selectedTab = tab;
        if (root.isShown()) {
            tabViews[tab].requestFocus();
        }
        optionList.stopScroll();
        // Setting the adapter replaces the list content, so the new tab's saved state is applied
        // after it, or the list goes to the top when there is none.
        optionList.setAdapter(adapters[tab]);
        Parcelable state = savedStates[tab];
        if (state != null) {
            layoutManager.onRestoreInstanceState(state);
        } else {
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == tab);
            // DOWN from any tab moves into the current tab's list.
            tabViews[i].setNextFocusDownId(optionList.getId());
        }
        // UP from the list leads to the selected tab.
        optionList.setNextFocusUpId(tabViews[tab].getId());
        // Centering the tab strip on the new tab runs as a posted mode 0 task.
        ScrollOrSelectTask scrollTask = new ScrollOrSelectTask(this, 0);
        tabScroll.post(scrollTask);
        if (focusRow) {
            selectRow(lastRows[tab]);
        }
    }

    /**
     * Consumes every D-pad arrow event, ACTION_UP included, so the dialog applies no default
     * handling to them; other keys return false and pass on.
     */
    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean horizontal = keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
        boolean vertical = keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN;
        if (!horizontal && !vertical) {
            return false;
        }
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        if (horizontal) {
            // Layout direction 1 is right-to-left, where RIGHT means the previous tab: on tab 1 in
            // RTL, RIGHT gives delta -1 and tab 0. Past either end, the key is consumed with no
            // change.
            boolean rtl = root.getLayoutDirection() == 1;
            int delta = keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? 1 : -1;
            if (rtl) {
                delta = -delta;
            }
            int tab = selectedTab + delta;
            if (tab < 0 || tab >= tabViews.length) {
                return true;
            }
            // Focus follows into the new tab's list only when the key came from the list or a row
            // focus is pending; otherwise the new tab's label gets focus.
            boolean fromList = optionList.hasFocus() || focusedRow != -1;
            selectTab(tab, fromList);
            if (focusedRow == -1 && !optionList.hasFocus()) {
                tabViews[selectedTab].requestFocus();
                return true;
            }
            return true;
        }

        // When no row is known, DOWN moves to the tab's remembered row.
        int rowIndex = focusedRow;
        if (rowIndex == -1) {
            View focused = optionList.getFocusedChild();
            rowIndex = focused != null ? ((RecyclerView.LayoutParams) focused.getLayoutParams()).getAbsoluteAdapterPosition() : -1;
        }
        int[] rows = lastRows;
        if (rowIndex == -1) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                selectRow(rows[selectedTab]);
            }
            return true;
        }
        // Steps past disabled rows: with rows 0 to 4 and row 2 disabled, DOWN from row 1 reaches
        // row 3. Stepping below 0 ends at -1, and stepping past the end is turned into -1.
        int direction = keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? 1 : -1;
        int next = rowIndex + direction;
        ListAdapter adapter = (ListAdapter) adapters[selectedTab].primary;
        while (next >= 0 && next < adapter.getCount()) {
            if (adapter.isEnabled(next)) {
                break;
            }
            next += direction;
        }
        if (next >= adapter.getCount()) {
            next = -1;
        }
        if (next != -1) {
            selectRow(next);
            return true;
        }
        // UP with no enabled row above keeps this row in lastRows and hands focus to the tab; DOWN
        // at the bottom changes nothing but still consumes the key.
        if (direction < 0) {
            rows[selectedTab] = rowIndex;
            focusedRow = -1;
            tabViews[selectedTab].requestFocus();
        }
        return true;
    }
}
