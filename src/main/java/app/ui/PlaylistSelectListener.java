package app.ui;

import android.content.DialogInterface;

import com.albevo.wave_iptv.PlaylistGeneralFragment;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;
import com.albevo.wave_iptv.viewmodels.JaldaVikViewModel;

import java.util.List;

/**
 * Single-choice listener of the active playlist pickers. Kind 2 is the cloud sync screen's picker
 * (CloudSyncClickListener), kind 4 the playlist settings' picker (PlaylistGeneralClickListener).
 * Both close the dialog and hand the chosen entry of the copied list to the shared playlist
 * switcher, which ignores the playlist that is already active.
 */
public final class PlaylistSelectListener implements DialogInterface.OnClickListener {
    public final Object fragment;
    public final List playlists;
    public final long activePlaylistId;
    public final int kind;

    public PlaylistSelectListener(Object fragment, List playlists, long activePlaylistId, int kind) {
        this.fragment = fragment;
        this.playlists = playlists;
        this.activePlaylistId = activePlaylistId;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        JaldaVikViewModel switcher;
        switch (kind) {
            case 2:
                switcher = ((CloudSyncFragment) fragment).jaldaVikViewModel;
                break;
            case 4:
                switcher = ((PlaylistGeneralFragment) fragment).switcherViewModel;
                break;
            default:
                return;
        }
        dialog.dismiss();
        if (which < 0 || which >= playlists.size()) {
            return;
        }
        PlaylistEntity playlist = (PlaylistEntity) playlists.get(which);
        // The picker's own list can hold a null row (shown as an invalid playlist); it switches
        // to nothing. activePlaylistId only picked the checked row: switchPlaylist compares with
        // the playlist active when the row is chosen.
        if (playlist == null || switcher == null) {
            return;
        }
        switcher.switchPlaylist(playlist);
    }
}
