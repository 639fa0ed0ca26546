/*
 * Responds to a click in a dialog shown by ProfileSelectionActivity. Action 0 calls cancel on the
 * activity's view model. Otherwise a row inside the playlists range activates that playlist and
 * closes the dialog.
 */
package app.epg3;

import android.content.DialogInterface;

import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

/**
 * Action 0 retries through the view model. Any other action treats which as a row index into
 * playlists.
 */
public final class ProfileSelectionClickListener implements DialogInterface.OnClickListener {
    public final ProfileSelectionActivity activity;
    public final int action;

    public ProfileSelectionClickListener(ProfileSelectionActivity profileSelectionActivity, int action) {
        this.action = action;
        this.activity = profileSelectionActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.action) {
            case 0:
                this.activity.viewModel.cancel();
                return;
            default:
                // Button clicks arrive with negative which values, e.g.
                // DialogInterface.BUTTON_POSITIVE is -1, so they fall through and do nothing.
                if (which >= 0) {
                    ProfileSelectionActivity profileSelectionActivity = this.activity;
                    // An index at or past the list size is ignored and the dialog stays open.
                    if (which < profileSelectionActivity.playlists.size()) {
                        profileSelectionActivity.activatePlaylist(profileSelectionActivity.playlists.get(which));
                        dialogInterface.dismiss();
                        return;
                    }
                    return;
                }
                int i2 = ProfileSelectionActivity.DEFAULT_INDEX;
                return;
        }
    }
}
