/*
 * Reacts to Firebase sign-in changes for the cloud sync view model. Each change rebuilds the
 * account state from the current user, and a signed-in user with session preferences present also
 * starts task 4 on that view model in the background.
 */
package app.playlist;

import account.PremiumManager;

import app.playback.TaskRunnable;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.albevo.wave_iptv.viewmodels.CloudSyncViewModel;

public final class AuthStateChangeListener implements FirebaseAuth.AuthStateListener {
    public final CloudSyncViewModel viewModel;

    public AuthStateChangeListener(CloudSyncViewModel cloudSyncViewModel) {
        this.viewModel = cloudSyncViewModel;
    }

    @Override
    public final void onAuthStateChanged(FirebaseAuth auth) {
        FirebaseUser user = auth.getCurrentUser();
        CloudSyncViewModel viewModel = this.viewModel;
        viewModel.accountLiveData.setValue(viewModel.buildAccountState(user));
        
        // A null user, as after sign-out, only updates the account state.
        if (user != null && viewModel.sessionPrefs != null) {
            PremiumManager.runAsync(new TaskRunnable(viewModel, 4));
        }
    }
}
