/*
 * Holds a snapshot of channel-visibility rows with the ids, context and list view needed to save
 * them, so the save can run as a task and report back. run saves the rows, records the group as
 * pending, sends a local metadata-changed broadcast and posts a ChannelListUpdater to the list.
 * The broadcast and the list update are issued only after persistChanges returns.
 */
package app.epg3;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.ChannelVisibilityListFragment;

import java.util.ArrayList;

public final class ChannelVisibilityUpdate implements Runnable {
    public final ChannelVisibilityListFragment fragment;
    public final ArrayList<ChannelVisibilityItem> snapshot;
    public final boolean snapshotFavorites;
    public final boolean notifyMetadata;
    public final long saveId;
    public final long savePlaylistId;
    public final Context appCtx;
    /**
     * Used for the pending id and the broadcast's group extra, while saveId goes only to
     * persistChanges.
     */
    public final long entriesGroupId;
    public final RecyclerView recyclerView;
    public final int requestToken;
    public final boolean showToast;

    public ChannelVisibilityUpdate(ChannelVisibilityListFragment fragment, ArrayList<ChannelVisibilityItem> snapshot,
            boolean snapshotFavorites, boolean notifyMetadata, long saveId, long savePlaylistId, Context appCtx,
            long entriesGroupId, RecyclerView recyclerView, int requestToken, boolean showToast) {
        this.fragment = fragment;
        this.snapshot = snapshot;
        this.snapshotFavorites = snapshotFavorites;
        this.notifyMetadata = notifyMetadata;
        this.saveId = saveId;
        this.savePlaylistId = savePlaylistId;
        this.appCtx = appCtx;
        this.entriesGroupId = entriesGroupId;
        this.recyclerView = recyclerView;
        this.requestToken = requestToken;
        this.showToast = showToast;
    }

    @Override
    public void run() {
        // Runs on the fragment's executor: the captured rows are written, the change is announced
        // with the captured ids, and the result goes back to the list (mode 0 drops a stale one).
        fragment.persistChanges(snapshot, snapshotFavorites, notifyMetadata, saveId, savePlaylistId, appCtx);
        PendingIds.addPendingId(entriesGroupId);
        Intent intent = new Intent("com.albevo.wave_iptv.ACTION_CHANNEL_METADATA_CHANGED");
        // The broadcast carries savePlaylistId as the playlist but entriesGroupId, not saveId, as
        // the group.
        intent.putExtra("extra_playlist_id", savePlaylistId);
        intent.putExtra("extra_group_id", entriesGroupId);
        LocalBroadcastManager.getInstance(appCtx).sendBroadcast(intent);
        // View.post runs the updater on the main thread, where the list may be touched;
        // requestToken and showToast pass through unchanged.
        recyclerView.post(new ChannelListUpdater(fragment, recyclerView, requestToken, showToast));
    }
}
