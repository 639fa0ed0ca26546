/*
 * Runs a profile-selection step chosen by mode: mode 0 clears the loading flag if the profile is
 * still the current request, and any other mode deletes the profile. Deletion posts a progress
 * flag when no users remain and an error message on failure. In both cases it then removes the
 * profile from pendingSelections, releases the PROFILE_DELETE entry in UpdateSourceTracker and
 * posts the id to the shared selection live data.
 */
package app.playlist;

import android.app.Application;

import com.albevo.wave_iptv.viewmodels.ProfileSelectionViewModel;
import com.albevo.wavetvplayer.R;

import java.util.Set;

import androidx.lifecycle.LiveData;
import app.core.OperationType;
import app.core.UpdateSourceTracker;

public final class ProfileDeleteTask implements Runnable {
    public final int mode;
    public final ProfileSelectionViewModel viewModel;
    public final long profileId;

    public ProfileDeleteTask(ProfileSelectionViewModel viewModel, long profileId, int mode) {
        this.mode = mode;
        this.viewModel = viewModel;
        this.profileId = profileId;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        long j = this.profileId;
        ProfileSelectionViewModel viewModel = this.viewModel;
        switch (mode) {
            case 0:
                Set<Long> set = ProfileSelectionViewModel.pendingSelections;

                if (viewModel.isCurrentRequest(j)) {
                    // This uses setValue, not postValue, so mode 0 must run on the main thread.
                    viewModel.loadingLiveData.setValue(false);
                }
                return;
            default:
                {
                    androidx.lifecycle.MutableLiveData liveData = (androidx.lifecycle.MutableLiveData) ProfileSelectionViewModel.sharedSelectionLiveData;
                    androidx.lifecycle.MutableLiveData liveData2 = (androidx.lifecycle.MutableLiveData) viewModel.invalidLiveData;
                    OperationType type = OperationType.PROFILE_DELETE;
                    Set<Long> set2 = ProfileSelectionViewModel.pendingSelections;

                    try {
                        Application context = viewModel.context;
                        android.support.v4.media.session.h_2.deleteProfile(context, j);
                        // A count of zero or less means the deleted profile was the last one.
                        if (viewModel.userDao.countUsers() <= 0) {
                            viewModel.progressLiveData.postValue(true);
                        }
                    } catch (Exception e) {

                        viewModel.statusLiveData.postValue(viewModel.getString(R.string.profile_selection_error_delete_profile));
                    } finally {
                        set2.remove(j);
                        UpdateSourceTracker.release(type);
                        liveData2.postValue(false);
                        liveData.postValue(j);
                    }
                    return;
                }
        }
    }
}
