package app.sync3;

import java.util.ArrayList;

/**
 * What PlaylistSyncService.apply did with one pulled ItemList: the local ids of every pulled
 * playlist it matched or created, of those whose rows it changed, of those whose favourites it
 * changed, and the cursor for the next pull (the highest syncCursor sent, -1 when none).
 */
public final class MergeResult {
    public final ArrayList<Long> updatedPlaylistIds = new ArrayList<>();
    public final ArrayList<Long> changedPlaylistIds = new ArrayList<>();
    public final ArrayList<Long> groupChangedPlaylistIds = new ArrayList<>();
    public long cursor = -1L;
}
