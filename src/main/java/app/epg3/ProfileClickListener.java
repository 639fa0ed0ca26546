/*
 * Handles clicks for a ProfileSelectionActivity by running a ProfileSelectionAction through
 * runForActiveProfile: mode 0 always runs action 2, and other modes run action 1 only when the
 * view model's canSelectPlaylist returns true.
 */
package app.epg3;

import android.view.View;

import com.albevo.wave_iptv.ProfileSelectionActivity;

public final class ProfileClickListener implements View.OnClickListener {
    public final int mode;
    public final ProfileSelectionActivity activity;

    public ProfileClickListener(ProfileSelectionActivity profileSelectionActivity, int mode) {
        this.mode = mode;
        this.activity = profileSelectionActivity;
    }

    @Override
    public final void onClick(View view) {
        int i10 = this.mode;
        ProfileSelectionActivity profileSelectionActivity = this.activity;
        switch (i10) {
            case 0:
                profileSelectionActivity.runForActiveProfile(new ProfileSelectionAction(profileSelectionActivity, 2));
                break;
            default:
                if (profileSelectionActivity.viewModel.canSelectPlaylist()) {
                    profileSelectionActivity.runForActiveProfile(new ProfileSelectionAction(profileSelectionActivity, 1));
                }
                break;
        }
    }
}
