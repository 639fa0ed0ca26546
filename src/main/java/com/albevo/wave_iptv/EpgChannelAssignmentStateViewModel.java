/*
 * Keeps assignment screen state in an activity-scoped ViewModel so it survives fragment
 * recreation: per-group proposal snapshots keyed by group id, plus single saved search, sync and
 * catalog states. The static copy helpers give the store and its callers separate objects, and
 * getMatchingState returns its saved state only when user, playlist and query match. Access to
 * savedStates is guarded by locking the model instance, the same monitor getMatchingState
 * synchronizes on.
 */
package com.albevo.wave_iptv;

import android.text.TextUtils;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.HashMap;

import app.epg3.BroadcastRepository;
import app.epg3.EpgCatalogSavedState;
import app.epg3.PendingState;
import app.epg3.PendingSync;
import app.epg3.SearchState;

public class EpgChannelAssignmentStateViewModel extends ViewModel {
    /**
     * Keyed by group id; the fragment reads and writes it inside synchronized(model) and stores
     * only copies.
     */
    public final HashMap<Long, BroadcastRepository> savedStates = new HashMap<>();
    public SearchState pendingState;
    public PendingSync savedState;
    public EpgCatalogSavedState catalogState;

    /**
     * Copies every proposal item and its ChannelProposal, skipping null items, so the stored state
     * and the caller's state share no mutable items.
     */
    public static BroadcastRepository copyProposalState(BroadcastRepository source) {
        BroadcastRepository copy = new BroadcastRepository();
        copy.startTime = source.startTime;
        copy.endTime = source.endTime;
        copy.durationMs = source.durationMs;
        copy.lastEventTime = source.lastEventTime;
        copy.currentIndex = source.currentIndex;
        if (source.entries != null) {
            for (PendingState item : (java.util.List<PendingState>) source.entries) {
                if (item == null) {
                    continue;
                }
                PendingState clone = new PendingState();
                clone.stateHolder = EpgChannelAssignmentGroupAutoFragment.copyChannel(item.stateHolder);
                clone.changed = item.changed;
                copy.entries.add(clone);
            }
        }
        return copy;
    }

    /**
     * Null sortKey becomes "A", null filterText "", and null lists become empty; the other lists
     * are new ArrayLists holding the same elements.
     */
    public static SearchState copyGroupState(SearchState source) {
        SearchState copy = new SearchState();
        copy.startTime = source.startTime;
        copy.endTime = source.endTime;
        copy.selectedId = source.selectedId;
        copy.sortKey = source.sortKey == null ? "A" : source.sortKey;
        copy.selectedIndex = source.selectedIndex;
        copy.filterText = source.filterText == null ? "" : source.filterText;
        copy.query = source.query;
        copy.expanded = source.expanded;
        copy.items = source.items == null ? new ArrayList<>() : new ArrayList<>(source.items);
        copy.selectedItems = source.selectedItems == null ? new ArrayList<>() : new ArrayList<>(source.selectedItems);
        copy.visibleItems = source.visibleItems == null ? new ArrayList<>() : new ArrayList<>(source.visibleItems);
        return copy;
    }

    /**
     * Lists are copied with shared elements. name (the query) keeps null.
     */
    public static PendingSync copySavedState(PendingSync source) {
        PendingSync copy = new PendingSync();
        copy.createdAt = source.createdAt;
        copy.updatedAt = source.updatedAt;
        copy.name = source.name;
        copy.remoteId = source.remoteId;
        copy.lastIndex = source.lastIndex;
        copy.selectedIndex = source.selectedIndex;
        // A null filter becomes "", while the other reference fields are copied as they are.
        copy.filter = source.filter == null ? "" : source.filter;
        copy.dirty = source.dirty;
        copy.deleted = source.deleted;
        copy.items = source.items == null ? new ArrayList<>() : new ArrayList<>(source.items);
        copy.errors = source.errors == null ? new ArrayList<>() : new ArrayList<>(source.errors);
        return copy;
    }

    /**
     * Returns a copy only when createdAt equals userId, updatedAt equals playlistId and the saved
     * name matches channelQuery after normalizeQuery, else null. Example: a saved name " news "
     * matches "news", and a saved null matches "  ".
     */
    public final synchronized PendingSync getMatchingState(long userId, long playlistId, String channelQuery) {
        if (savedState == null) {
            return null;
        }
        if (savedState.createdAt != userId || savedState.updatedAt != playlistId || !TextUtils.equals(normalizeQuery(savedState.name), normalizeQuery(channelQuery))) {
            return null;
        }
        return copySavedState(savedState);
    }

    /**
     * Trims, then maps null or blank to null, so missing and empty queries compare equal under
     * TextUtils.equals.
     */
    private static String normalizeQuery(String value) {
        if (value == null) {
            return null;
        }
        value = value.trim();
        return value.isEmpty() ? null : value;
    }
}
