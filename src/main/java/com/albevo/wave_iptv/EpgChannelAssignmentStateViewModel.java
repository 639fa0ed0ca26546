package com.albevo.wave_iptv;

import android.text.TextUtils;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.HashMap;

import app.epg3.PendingState;
import app.epg3.PendingSync;
import app.epg3.ScanState;
import app.epg3.SearchState;

/**
 * Holds per-group proposal states plus one group-list state and one search state for the
 * activity's lifetime.
 */
public class EpgChannelAssignmentStateViewModel extends ViewModel {
    /**
     * Keyed by group id, one entry per group, each replaced by the latest save. Access only while
     * holding this instance's lock.
     */
    public final HashMap<Long, ScanState> savedStates = new HashMap<>();
    public SearchState pendingState;
    public PendingSync savedState;

    /**
     * Copies every proposal item and its StreamOptions, skipping null items, so the stored state
     * and the caller's state share no mutable items.
     */
    public static ScanState copyProposalState(ScanState source) {
        ScanState copy = new ScanState();
        copy.userId = source.userId;
        copy.playlistId = source.playlistId;
        copy.groupId = source.groupId;
        copy.fixedSourceId = source.fixedSourceId;
        copy.scrollPosition = source.scrollPosition;
        if (source.proposals != null) {
            for (PendingState item : source.proposals) {
                if (item == null) {
                    continue;
                }
                PendingState clone = new PendingState();
                clone.proposal = EpgChannelAssignmentGroupAutoFragment.copyChannel(item.proposal);
                clone.selected = item.selected;
                copy.proposals.add(clone);
            }
        }
        return copy;
    }

    /**
     * Lists are copied, but their elements are shared. A null letter becomes "A" and null search
     * text becomes "".
     */
    public static SearchState copyGroupState(SearchState source) {
        SearchState copy = new SearchState();
        copy.userId = source.userId;
        copy.playlistId = source.playlistId;
        copy.selectedGroupId = source.selectedGroupId;
        copy.letter = source.letter == null ? "A" : source.letter;
        copy.scrollPosition = source.scrollPosition;
        copy.searchText = source.searchText == null ? "" : source.searchText;
        copy.selectedPosition = source.selectedPosition;
        copy.listOffset = source.listOffset;
        copy.groups = source.groups == null ? new ArrayList<>() : new ArrayList<>(source.groups);
        copy.channels = source.channels == null ? new ArrayList<>() : new ArrayList<>(source.channels);
        copy.sources = source.sources == null ? new ArrayList<>() : new ArrayList<>(source.sources);
        return copy;
    }

    /**
     * Lists are copied with shared elements. query keeps null.
     */
    public static PendingSync copySavedState(PendingSync source) {
        PendingSync copy = new PendingSync();
        copy.userId = source.userId;
        copy.playlistId = source.playlistId;
        copy.query = source.query;
        copy.selectedSourceId = source.selectedSourceId;
        copy.selectedResultId = source.selectedResultId;
        copy.scrollPosition = source.scrollPosition;
        copy.searchText = source.searchText == null ? "" : source.searchText;
        copy.selectedPosition = source.selectedPosition;
        copy.listOffset = source.listOffset;
        copy.results = source.results == null ? new ArrayList<>() : new ArrayList<>(source.results);
        copy.sources = source.sources == null ? new ArrayList<>() : new ArrayList<>(source.sources);
        return copy;
    }

    /**
     * Returns a copy only when user, playlist and normalized query all match, otherwise null.
     */
    public final synchronized PendingSync getMatchingState(long userId, long playlistId, String channelQuery) {
        if (savedState == null) {
            return null;
        }
        if (savedState.userId != userId || savedState.playlistId != playlistId || !TextUtils.equals(normalizeQuery(savedState.query), normalizeQuery(channelQuery))) {
            return null;
        }
        return copySavedState(savedState);
    }

    /**
     * Trims and maps blank to null, so null, "" and "  " count as the same query.
     */
    private static String normalizeQuery(String value) {
        if (value == null) {
            return null;
        }
        value = value.trim();
        return value.isEmpty() ? null : value;
    }
}
