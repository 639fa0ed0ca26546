/*
 * Handles a click on a playlist row's option. It makes the row's playlist the active one, but only
 * when the listener is enabled, isActive is true and isSelectable is false. The action value does
 * not change that outcome.
 */
package app.adapters;

import android.view.View;

import com.albevo.wave_iptv.PlaylistManagementActivity;

import app.playlist.PlaylistSelection;

public final class PlaylistOptionClickListener implements View.OnClickListener {
    public final int action;
    public final boolean enabled;
    public final boolean isActive;
    public final boolean isSelectable;
    public final PlaylistManagementActivity event;
    public final PlaylistSelection playlistItem;

    public PlaylistOptionClickListener(
            boolean enabled,
            boolean isActivePlaylist,
            boolean isSelectable,
            PlaylistManagementActivity activity,
            PlaylistSelection playlistItem,
            int action) {
        this.action = action;
        this.enabled = enabled;
        isActive = isActivePlaylist;
        this.isSelectable = isSelectable;
        event = activity;
        this.playlistItem = playlistItem;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                // All three flags are fixed when the listener is built, so a row bound in another
                // state needs a new listener.
                if (enabled && isActive && !isSelectable) {
                    event.setActivePlaylist(playlistItem);
                }
                break;
            default:
                if (enabled && isActive && !isSelectable) {
                    event.setActivePlaylist(playlistItem);
                }
        }
    }
}
