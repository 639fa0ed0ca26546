/*
 * Checked-change listener for three switches in the playlist general settings, chosen by mode.
 * Mode 0 saves auto_update, mode 1 saves keep_favorites, and other modes save all auto-update
 * checks through saveAutoUpdateChecks.
 */
package app.epg3;

import android.content.Context;
import android.widget.CompoundButton;

import com.albevo.wave_iptv.PlaylistGeneralFragment;
import com.albevo.wave_iptv.UpdateService;
import com.albevo.wavetvplayer.R;

public final class PlaylistGeneralSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final PlaylistGeneralFragment fragment;

    public PlaylistGeneralSwitchListener(PlaylistGeneralFragment playlistGeneralFragment, int mode) {
        this.mode = mode;
        this.fragment = playlistGeneralFragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.mode) {
            case 0:
                PlaylistGeneralFragment playlistGeneralFragment = this.fragment;
                playlistGeneralFragment.saveFlag("auto_update", isChecked);
                // Switching on saves the flag and shows the time picker. Switching off also
                // cancels the scheduled auto updates.
                if (isChecked) {
                    playlistGeneralFragment.showAutoUpdateTime();
                    return;
                }
                Context context = playlistGeneralFragment.getContext();
                // A null context skips the cancel, though the flag has already been saved as off.
                if (context != null) {
                    try {
                        UpdateService.cancelAllAutoUpdates(context);
                        // The confirmation appears only while the fragment is still attached. Any
                        // exception from the cancel or the dialog is dropped.
                        if (playlistGeneralFragment.getActivity() == null || !playlistGeneralFragment.isAdded()) {
                            return;
                        }
                        playlistGeneralFragment.showSuccessDialog(playlistGeneralFragment.getString(R.string.text_mise_a_jour_automatique_desactivee));
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
                return;
            case 1:
                this.fragment.saveFlag("keep_favorites", isChecked);
                return;
            // The default branch ignores isChecked and re-saves from the fragment's current state.
            default:
                this.fragment.saveAutoUpdateChecks();
                return;
        }
    }
}
