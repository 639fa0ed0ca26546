package app.ui;

import android.content.DialogInterface;

import app.mywave.MyWaveUtils;

import com.albevo.wave_iptv.PlaylistGeneralFragment;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.mywave.MyWaveSettingsFragment;
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;
import com.albevo.wave_iptv.viewmodels.JaldaVikViewModel;

import java.util.List;

/**
 * Single-choice listener of the active playlist pickers. Kind 2 is the cloud sync screen's picker
 * (CloudSyncClickListener), kind 4 the playlist settings' picker (PlaylistGeneralClickListener).
 * Both close the dialog and hand the chosen entry of the copied list to the shared playlist
 * switcher, which ignores the playlist that is already active. Kind 3 is the My Wave settings' match
 * mode picker (SettingsActionTask kind 2): it closes the dialog, saves the chosen code for the profile
 * and shows the new summary.
 */
public final class PlaylistSelectListener implements DialogInterface.OnClickListener {
    public final Object fragment;
    public final List playlists;
    public final long activePlaylistId;
    public final int kind;
    /** Kind 3: the codes in the order of the dialog's items. */
    public final int[] codes;

    public PlaylistSelectListener(Object fragment, List playlists, long activePlaylistId, int kind) {
        this.fragment = fragment;
        this.playlists = playlists;
        this.activePlaylistId = activePlaylistId;
        this.kind = kind;
        this.codes = null;
    }

    /** Kind 3, the match mode picker: userId is the profile whose mode the choice saves. */
    public PlaylistSelectListener(MyWaveSettingsFragment fragment, long userId, int[] codes) {
        this.fragment = fragment;
        this.playlists = null;
        this.activePlaylistId = userId;
        this.kind = 3;
        this.codes = codes;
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
            case 3: {
                MyWaveSettingsFragment settings = (MyWaveSettingsFragment) fragment;
                dialog.dismiss();
                if (which < 0 || which >= codes.length) {
                    return;
                }
                MyWaveUtils.setMatchMode(settings.requireContext(), activePlaylistId, codes[which]);
                settings.bindSettings();
                return;
            }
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
