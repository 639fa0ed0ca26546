/*
 * Supplies paged, filtered results and keyboard-visibility handling to the channel assignment list
 * fragment. resolve asks the fragment's assignment store for matching local channel IDs in
 * batches. It maps each ID to a channel in a copy of the fragment's channelById map and keeps the
 * channels that pass matchesFilter. When the store returns null, resolve sets needsLoad and hands
 * the whole page to the fragment's queryPage. onApplyWindowInsets watches for the IME changing
 * from visible to hidden, then re-posts focus to the remembered view.
 */
package app.epg3;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import app.model.ChannelAssignment;
import app.film.PageResult;

import com.albevo.wave_iptv.EpgChannelAssignmentListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CancellationException;

public final class EpgChannelAssignmentListCallbacks implements Resolver, OnApplyWindowInsetsListener {
    public final EpgChannelAssignmentListFragment fragment;
    
    public EpgChannelAssignmentListCallbacks(EpgChannelAssignmentListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public PageResult resolve(int offset, int limit, String query) {
        EpgChannelAssignmentListFragment fragment = this.fragment;
        // The map is copied, so lookups during the batch loop do not see changes the fragment
        // makes to channelById meanwhile.
        HashMap snapshotById = new HashMap<>(fragment.channelById);
        ArrayList snapshotOrder = fragment.snapshot;
        Long selectedGroupId = fragment.selectedGroupId;
        boolean unassignedOnly = fragment.onlyUnassigned;
        
        // A negative offset is clamped to 0, which also treats it as a first page.
        int nextOffset = Math.max(0, offset);
        ArrayList results = new ArrayList<>(limit);
        ArrayList ids = null;
        
        // Only a first page probes the store. A null result sets needsLoad, and the flag then
        // stays in effect for later pages until the next first page. The match cache is reset on
        // each new search.
        if (nextOffset == 0) {
            ids = fragment.assignmentStore.searchLocalChannelIds(
                    fragment.userId,
                    fragment.playlistId,
                    query,
                    0,
                    limit
            );
            fragment.needsLoad = ids == null;
            fragment.matchCache.clear();
        }
        
        boolean hasMoreCandidates = true;
        
        if (fragment.needsLoad) {
            return fragment.queryPage(query, nextOffset, limit, snapshotOrder, selectedGroupId, unassignedOnly);
        } else {
            // The first batch reuses the probe's IDs, which were requested with the full limit, so
            // batchLimit starts at limit.
            int batchLimit = limit;
            
            // Filtering can drop IDs, so one batch may yield fewer than limit channels. The loop
            // keeps fetching until the page is full or the store runs out.
            while (results.size() < limit && hasMoreCandidates) {
                if (Thread.currentThread().isInterrupted()) {
                    throw new CancellationException();
                }
                
                if (ids == null) {
                    // Later batches ask only for the missing count, and always for at least 1. For
                    // example, with limit 20 and 14 channels kept, the next request is for 6 IDs.
                    batchLimit = Math.max(1, limit - results.size());
                    ids = fragment.assignmentStore.searchLocalChannelIds(
                            fragment.userId,
                            fragment.playlistId,
                            query,
                            nextOffset,
                            batchLimit
                    );
                }
                
                if (ids == null) {
                    fragment.needsLoad = true;
                    fragment.matchCache.clear();
                    return fragment.queryPage(query, nextOffset, limit, snapshotOrder, selectedGroupId, unassignedOnly);
                } else {
                    int consumedBatchSize = ids.size();
                    nextOffset += consumedBatchSize;
                    // nextOffset moves past every examined ID, not just the ones kept, so the next
                    // page resumes after the last ID read. A batch shorter than requested means
                    // the store is exhausted: asking for 6 and getting 4 ends the loop.
                    hasMoreCandidates = (consumedBatchSize == batchLimit);
                    
                    for (Object item : ids) {
                        Integer id = (Integer) item;
                        if (id == null) {
                            continue;
                        }
                        ChannelAssignment channel = (ChannelAssignment) snapshotById.get(id);
                        if (EpgChannelAssignmentListFragment.matchesFilter(channel, selectedGroupId, unassignedOnly)) {
                            results.add(channel);
                        }
                    }
                    if (consumedBatchSize == 0) {
                        hasMoreCandidates = false;
                    }
                    // The IDs are cleared so that the next loop pass fetches a fresh batch from
                    // nextOffset.
                    ids = null;
                }
            }
            
            return new PageResult(nextOffset, results, hasMoreCandidates);
        }
    }
    
    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // 8 is the IME insets type
        boolean currentImeVisible = insets.isVisible(8);
        EpgChannelAssignmentListFragment fragment = this.fragment;
        
        // Focus is restored only when the IME changes from visible to hidden while a focus request
        // is pending. The flag is cleared first, so one hide triggers at most one post.
        if (fragment.imeVisible && !currentImeVisible && fragment.focusRequested) {
            View focus = fragment.focusedView;
            fragment.focusRequested = false;
            if (focus != null) {
                focus.post(new AssignmentListFocusRunnable(fragment, focus, 0));
            }
        }
        
        // The current visibility is stored for the next transition check, and the insets are
        // returned unchanged.
        fragment.imeVisible = currentImeVisible;
        return insets;
    }
}
