/*
 * A Kotlin Function1 used as a mapping step for the profile-selection view model. Mode 0 turns a
 * user id into LiveData of that user's playlists. Any other mode turns the active playlist into a
 * display name.
 */
package app.playlist;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.viewmodels.ProfileSelectionViewModel;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.Set;

import kotlin.jvm.functions.Function1;

public final class ProfileSelectionMapper implements Function1 {
    public final ProfileSelectionViewModel viewModel;
    public final int mode;

    public ProfileSelectionMapper(ProfileSelectionViewModel viewModel, int mode) {
        this.mode = mode;
        this.viewModel = viewModel;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int mode = this.mode;
        ProfileSelectionViewModel viewModel = this.viewModel;
        switch (mode) {
            case 0:
                // userId must be non-null; unboxing a null throws.
                Long userId = (Long) obj;
                final Set<Long> finalPending = ProfileSelectionViewModel.pendingSelections;

                androidx.lifecycle.LiveData m;
                // -1 means no profile: an empty list
                if (userId.longValue() == -1) {
                    // A new MutableLiveData that already holds an empty list, so observers get a
                    // value at once and the DAO is not queried.
                    m = new androidx.lifecycle.MutableLiveData(new ArrayList());
                } else {
                    m = viewModel.playlistDao.observeUserPlaylists(userId);
                }

                return m;
            default:
                PlaylistEntity playlist = (PlaylistEntity) obj;
                final Set<Long> ignore = ProfileSelectionViewModel.pendingSelections;

                // A null playlist gives the localized no-active-playlist text instead of a name.
                return playlist != null ? playlist.getName() : viewModel.getString(R.string.profile_selection_no_active_playlist);
        }
    }
}
