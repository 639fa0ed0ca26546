package app.adapters;

import android.view.View;

import com.albevo.wave_iptv.PlaylistManagementActivity;

import app.playlist.PlaylistSelection;

/**
 * The "set active" selector of a playlist row: action 0 is the set-active button, any other action
 * the row itself. Both make the playlist the active one, and only while actions are enabled, the
 * selector is shown and the playlist is not already the active one.
 */
public final class PlaylistActivateClickListener implements View.OnClickListener {
    public final int action;
    public final boolean enabled;
    public final boolean showActive;
    public final boolean isActive;
    public final PlaylistManagementActivity event;
    public final PlaylistSelection playlistItem;

    public PlaylistActivateClickListener(
            boolean enabled,
            boolean showActive,
            boolean isActive,
            PlaylistManagementActivity activity,
            PlaylistSelection playlistItem,
            int action) {
        this.action = action;
        this.enabled = enabled;
        this.showActive = showActive;
        this.isActive = isActive;
        event = activity;
        this.playlistItem = playlistItem;
    }

    @Override
    public final void onClick(View v) {
        if (enabled && showActive && !isActive) {
            event.setActivePlaylist(playlistItem);
        }
    }
}
