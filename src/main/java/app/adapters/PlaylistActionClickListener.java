/*
 * Handles clicks on a playlist row's action button. Action 0 opens an editor screen for the
 * playlist through the activity's result launcher. Every other action queues a PlaylistActionTask
 * on the activity's executor. Both paths do nothing when the listener is disabled or the activity
 * reports an operation as blocked.
 */
package app.adapters;

import android.content.Intent;
import android.view.View;

import app.epg3.PlaylistActionTask;
import com.albevo.wave_iptv.EditPlaylistActivity;
import com.albevo.wave_iptv.EditStalkerPlaylistActivity;
import com.albevo.wave_iptv.PlaylistManagementActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import app.playlist.PlaylistSelection;

import app.core.AppUtils;

public final class PlaylistActionClickListener implements View.OnClickListener {
    public final int action;
    public final boolean enabled;
    public final PlaylistManagementActivity event;
    public final PlaylistSelection playlistItem;

    public PlaylistActionClickListener(
            boolean enabled,
            PlaylistManagementActivity activity,
            PlaylistSelection playlistItem,
            int action) {
        this.action = action;
        this.enabled = enabled;
        event = activity;
        this.playlistItem = playlistItem;
    }

    @Override
    public final void onClick(View v) {
        // Only 0 is matched, so any other action value takes the default branch.
        switch (action) {
            case 0:
                if (enabled && !event.isOperationBlocked()) {
                    final PlaylistEntity playlist = playlistItem.playlist;
                    Class<?> cls;
                    // Stalker playlists get their own editor class; all others share
                    // EditPlaylistActivity.
                    if (AppUtils.isStalkerPlaylist(playlist)) {
                        cls = EditStalkerPlaylistActivity.class;
                    } else {
                        cls = EditPlaylistActivity.class;
                    }
                    final Intent intent = new Intent(event, cls);
                    intent.putExtra("playlist_id", playlist.getPlaylistId());
                    // Stored on the activity before the launch, so it is already set when the
                    // launched screen's result comes back.
                    event.lastFocusedId = playlist.getPlaylistId();
                    event.resultLauncher.launch(intent);
                }
                break;
            default:
                if (enabled && !event.isOperationBlocked()) {
                    // The task runs on the activity's executor rather than inside the click
                    // callback.
                    event.executor.execute(new PlaylistActionTask(event, playlistItem, 0));
                }
        }
    }
}
