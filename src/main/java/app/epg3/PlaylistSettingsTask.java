/*
 * Runnable that carries out one deferred PlaylistSettingsFragment action chosen by mode. Mode 0
 * restores the update status, mode 1 clears pendingAutoUpdateSchedule, mode 2 updates the
 * controls, and any other mode refreshes from the view model.
 */
package app.epg3;

import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wave_iptv.SettingsActivity;

public final class PlaylistSettingsTask implements Runnable {
    public final int mode;
    public final PlaylistSettingsFragment fragment;

    public PlaylistSettingsTask(PlaylistSettingsFragment playlistSettingsFragment, int mode) {
        this.mode = mode;
        this.fragment = playlistSettingsFragment;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        PlaylistSettingsFragment playlistSettingsFragment = this.fragment;
        switch (mode) {
            case 0:
                playlistSettingsFragment.restoreUpdateStatus();
                return;
            case 1:
                playlistSettingsFragment.pendingAutoUpdateSchedule = false;
                return;
            case 2:
                playlistSettingsFragment.updateControlsState();
                return;
            default:
                int flags = SettingsActivity.stableFlags;
                playlistSettingsFragment.refreshFromViewModel();
                return;
        }
    }
}
