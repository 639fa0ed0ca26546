/*
 * Runs one of several UI actions for the EPG channel assignment catalog screen. The mode given at
 * construction picks the action, so one Runnable type can be posted for many callbacks. Modes 0
 * and 1 pass lowercased, trimmed search text to the catalog or picker debounced search. Modes 2, 5
 * and 6 finish or start the picker panel and scrim animations, and modes 6, 7 and 9 chain focus
 * onto the picker's first row across successive posts. Mode 4 queues a background load for rows
 * near the visible part of the catalog. All state lives on the fragment, and the view calls need
 * the main thread, as Android requires.
 */
package app.epg3;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.content.ItemDetails;
import app.core.PlaylistUtils;
import com.albevo.wave_iptv.EpgChannelAssignmentCatalogFragment;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

public final class AssignmentCatalogUiTask implements Runnable {
    /**
     * Selects the branch of run(). Values 0 to 9 have their own cases, and any other value falls
     * to the default, which focuses the catalog.
     */
    public final int mode;
    public final EpgChannelAssignmentCatalogFragment fragment;

    public AssignmentCatalogUiTask(EpgChannelAssignmentCatalogFragment epgChannelAssignmentCatalogFragment, int taskMode) {
        this.mode = taskMode;
        this.fragment = epgChannelAssignmentCatalogFragment;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0:
                EpgChannelAssignmentCatalogFragment epgChannelAssignmentCatalogFragment = this.fragment;
                DebouncedSearch debouncedSearch = epgChannelAssignmentCatalogFragment.catalogSearch;
                // Until the fragment has created catalogSearch, this case does nothing.
                if (debouncedSearch != null) {
                    EditText searchField = epgChannelAssignmentCatalogFragment.searchInput;
                    Editable searchText = searchField.getText();
                    // A null Editable gives an empty query. Otherwise the text is trimmed and
                    // lowercased with Locale.ROOT, so the result does not depend on the device
                    // locale.
                    String query = searchText != null ? kotlin.collections.unsigned.CommonHelpers.trimmedText(searchField).toLowerCase(Locale.ROOT) : "";
                    // The lowercased query is trimmed once more and passed with the search's own
                    // delayMillis as the delay.
                    debouncedSearch.startSearch(debouncedSearch.delayMillis, query != null ? query.trim() : "");
                    return;
                }
                return;
            case 1:
                EpgChannelAssignmentCatalogFragment epgChannelAssignmentCatalogFragment2 = this.fragment;
                DebouncedSearch debouncedSearch2 = epgChannelAssignmentCatalogFragment2.pickerSearch;
                // Same steps as mode 0, but for the picker's search field and pickerSearch.
                if (debouncedSearch2 != null) {
                    EditText pickerField = epgChannelAssignmentCatalogFragment2.pickerSearchInput;
                    Editable pickerText = pickerField.getText();
                    String pickerQuery = pickerText != null ? kotlin.collections.unsigned.CommonHelpers.trimmedText(pickerField).toLowerCase(Locale.ROOT) : "";
                    debouncedSearch2.startSearch(debouncedSearch2.delayMillis, pickerQuery != null ? pickerQuery.trim() : "");
                    return;
                }
                return;
            case 2:
                EpgChannelAssignmentCatalogFragment epgChannelAssignmentCatalogFragment3 = this.fragment;
                // Mode 2 ends a slide-out: it hides the panel and resets translationX to 0, so the
                // hidden panel keeps no offset.
                epgChannelAssignmentCatalogFragment3.pickerPanel.setVisibility(View.GONE);
                epgChannelAssignmentCatalogFragment3.pickerPanel.setTranslationX(0.0f);
                return;
            case 3:
                this.fragment.applySelection();
                return;
            case 4:
                EpgChannelAssignmentCatalogFragment epgChannelAssignmentCatalogFragment4 = this.fragment;
                HashSet set = epgChannelAssignmentCatalogFragment4.changedEpgIds;
                ArrayList list = epgChannelAssignmentCatalogFragment4.visibleChannels;
                // The stored task handle is cleared first, so it is null on every path through
                // this case, including the early returns.
                epgChannelAssignmentCatalogFragment4.focusUpdateTask = null;
                // While an earlier batch is pending, only mark pickerStale; a second batch
                // is not started.
                if (epgChannelAssignmentCatalogFragment4.catalogStale) {
                    epgChannelAssignmentCatalogFragment4.pickerStale = true;
                    return;
                }
                // A missing or non-linear layout manager gives a first row of 0 and a last row of
                // -1. A -1 from the manager itself is handled the same way below.
                int firstVisible = epgChannelAssignmentCatalogFragment4.catalogList.getLayoutManager() instanceof LinearLayoutManager ? ((LinearLayoutManager) epgChannelAssignmentCatalogFragment4.catalogList.getLayoutManager()).findFirstVisibleItemPosition() : 0;
                LinearLayoutManager linearLayoutManager = epgChannelAssignmentCatalogFragment4.catalogList.getLayoutManager() instanceof LinearLayoutManager ? (LinearLayoutManager) epgChannelAssignmentCatalogFragment4.catalogList.getLayoutManager() : null;
                int lastVisible = linearLayoutManager != null ? linearLayoutManager.findLastVisibleItemPosition() : -1;
                if (firstVisible == -1) {
                    firstVisible = 0;
                }
                if (lastVisible == -1) {
                    // With no last visible row known, about nine rows are assumed: 30 entries give
                    // 8, and 5 entries give 4. An empty list gives -1, so the loop below never
                    // runs.
                    lastVisible = Math.min(list.size() - 1, 8);
                }
                // Load a window around the visible rows, at most 20 entries per batch
                int position = Math.max(0, firstVisible - 3);
                // The window reaches three rows above the first visible row and six below the
                // last, and spans at least nine rows from its start. Example: first 10 and last 17
                // in 50 entries gives positions 7 to 23, with the end clamped to the last index.
                int windowEnd = Math.min(list.size() - 1, Math.max(lastVisible + 6, position + 8));
                ArrayList batch = new ArrayList();
                ArrayList batchKeys = new ArrayList();
                // The group id is read once, so every key and the dispatched task use the same
                // value.
                Long groupId = epgChannelAssignmentCatalogFragment4.sourceFilter;
                while (position <= windowEnd && batch.size() < 20) {
                    ItemDetails item = (ItemDetails) list.get(position);
                    String title = item.title;
                    StringBuilder sb = new StringBuilder();
                    // Key is "groupId:title", using 0 when no group is selected. Keys already in
                    // changedChannelIds or queued in changedEpgIds are skipped, so each title is
                    // requested once per group.
                    sb.append(groupId != null ? groupId.longValue() : 0L);
                    sb.append(":");
                    sb.append(title);
                    String key = sb.toString();
                    if (!epgChannelAssignmentCatalogFragment4.changedChannelIds.contains(key) && !set.contains(key)) {
                        batch.add(item);
                        batchKeys.add(key);
                        set.add(key);
                    }
                    // position advances for skipped rows too, so rows already requested still use
                    // up the window but not the 20-entry cap.
                    position++;
                }
                if (!batch.isEmpty()) {
                    // Set before dispatch, so any run of this case that comes before the batch
                    // finishes takes the early return above.
                    epgChannelAssignmentCatalogFragment4.catalogStale = true;
                    // loadGeneration is read at dispatch time and passed along with the batch and
                    // its keys.
                    int sequence = epgChannelAssignmentCatalogFragment4.loadGeneration;
                    // The batch, group id, generation and keys go to the fragment's executor
                    // through BundledTaskRunnable mode 2. No view is updated here.
                    epgChannelAssignmentCatalogFragment4.executor.execute(new androidx.media3.exoplayer.drm.BundledTaskRunnable(epgChannelAssignmentCatalogFragment4, batch, groupId, sequence, batchKeys, 2));
                    return;
                }
                return;
            case 5:
                EpgChannelAssignmentCatalogFragment epgChannelAssignmentCatalogFragment5 = this.fragment;
                // Mode 5 ends a scrim fade-out: it hides the scrim and restores alpha to 1.
                epgChannelAssignmentCatalogFragment5.pickerScrim.setVisibility(View.GONE);
                epgChannelAssignmentCatalogFragment5.pickerScrim.setAlpha(1.0f);
                return;
            case 6:
                EpgChannelAssignmentCatalogFragment epgChannelAssignmentCatalogFragment6 = this.fragment;
                View panel = epgChannelAssignmentCatalogFragment6.pickerPanel;
                // Mode 6 opens the picker: the panel is placed one width to the right, then slides
                // to 0 over 180 ms while the scrim fades to full alpha over 150 ms. If the panel
                // has not been laid out, its width is 0 and it appears without sliding.
                panel.setTranslationX(panel.getWidth());
                epgChannelAssignmentCatalogFragment6.pickerPanel.animate().translationX(0.0f).setDuration(180L).start();
                epgChannelAssignmentCatalogFragment6.pickerScrim.animate().alpha(1.0f).setDuration(150L).start();
                // With no EPG channels listed, the search field takes focus. Otherwise the list
                // takes focus and mode 7 is posted to focus its first row after layout.
                if (epgChannelAssignmentCatalogFragment6.visibleEpgChannels.isEmpty()) {
                    epgChannelAssignmentCatalogFragment6.pickerSearchInput.requestFocus();
                    return;
                } else {
                    epgChannelAssignmentCatalogFragment6.pickerList.requestFocus();
                    epgChannelAssignmentCatalogFragment6.pickerList.post(new AssignmentCatalogUiTask(epgChannelAssignmentCatalogFragment6, 7));
                    return;
                }
            case 7:
                EpgChannelAssignmentCatalogFragment epgChannelAssignmentCatalogFragment7 = this.fragment;
                // A holder for row 0 exists only when that row is laid out. If it is not, the list
                // scrolls to 0 and mode 9 tries once more on the next post.
                androidx.recyclerview.widget.RecyclerView.ViewHolder holder = epgChannelAssignmentCatalogFragment7.pickerList.findViewHolderForAdapterPosition(0);
                if (holder != null) {
                    holder.itemView.requestFocus();
                    return;
                } else {
                    epgChannelAssignmentCatalogFragment7.pickerList.scrollToPosition(0);
                    epgChannelAssignmentCatalogFragment7.pickerList.post(new AssignmentCatalogUiTask(epgChannelAssignmentCatalogFragment7, 9));
                    return;
                }
            case 8:
                EpgChannelAssignmentCatalogFragment epgChannelAssignmentCatalogFragment8 = this.fragment;
                // Mode 8 reports a failed apply: it clears the applying flag, refreshes the picker
                // summary and shows a toast with the rename error.
                epgChannelAssignmentCatalogFragment8.applying = false;
                epgChannelAssignmentCatalogFragment8.updatePickerSummary();
                PlaylistUtils.makeWaveToast(epgChannelAssignmentCatalogFragment8.requireContext(), epgChannelAssignmentCatalogFragment8.getString(R.string.epg_channel_assignment_tvg_rename_error), 1).show();
                return;
            case 9:
                EpgChannelAssignmentCatalogFragment epgChannelAssignmentCatalogFragment9 = this.fragment;
                androidx.recyclerview.widget.RecyclerView.ViewHolder holder2 = epgChannelAssignmentCatalogFragment9.pickerList.findViewHolderForAdapterPosition(0);
                // Unlike mode 7, this does not retry, so if row 0 is still not laid out, focus is
                // left as it is.
                if (holder2 != null) {
                    holder2.itemView.requestFocus();
                    return;
                }
                return;
            default:
                this.fragment.focusCatalog();
                return;
        }
    }
}
