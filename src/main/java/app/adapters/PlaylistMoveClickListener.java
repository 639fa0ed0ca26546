/*
 * Handles the move-up and move-down buttons of a playlist row. It asks the activity to shift the
 * row one place, and ignores the click unless both enabled and move are true.
 */
package app.adapters;

import android.view.View;

import com.albevo.wave_iptv.PlaylistManagementActivity;
import com.albevo.wavetvplayer.R;

import app.playlist.PlaylistSelection;

public final class PlaylistMoveClickListener implements View.OnClickListener {
    public final int action;
    public final boolean enabled;
    public final boolean move;
    public final PlaylistManagementActivity event;
    public final PlaylistSelection playlistItem;

    public PlaylistMoveClickListener(
            boolean enabled,
            boolean canMove,
            PlaylistManagementActivity activity,
            PlaylistSelection playlistItem,
            int action) {
        this.action = action;
        this.enabled = enabled;
        move = canMove;
        event = activity;
        this.playlistItem = playlistItem;
    }

    @Override
    public final void onClick(View v) {
        // Action 0 moves by -1 and any other action moves by +1. In each call, the pressed
        // direction's button id comes first and the opposite button's id second.
        switch (action) {
            case 0:
                if (enabled && move) {
                    event.movePlaylist(
                            playlistItem, -1, R.id.btnMoveUpPlaylist, R.id.btnMoveDownPlaylist);
                }
                break;
            default:
                if (enabled && move) {
                    event.movePlaylist(playlistItem, 1, R.id.btnMoveDownPlaylist, R.id.btnMoveUpPlaylist);
                }
        }
    }
}
