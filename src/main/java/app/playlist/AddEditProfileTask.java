/*
 * Runs one of two profile jobs for the add/edit view model, chosen by mode: mode 0 loads a stored
 * profile into the view model's live data, and any other mode deletes the profile and its data.
 * Results go out with postValue, the LiveData call meant for background threads. Deletion clears
 * per-user state, then removes the user's playlists before the user row, and then bumps the
 * profile's sync revision.
 */
package app.playlist;

import android.app.Application;
import android.content.Context;

import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.viewmodels.AddEditProfileViewModel;
import com.albevo.wavetvplayer.R;

import java.util.List;

import app.sync3.PlaylistSyncUtils;
import app.core.ProfileAvatars;
import app.core.UserDataCleaner;

public final class AddEditProfileTask implements Runnable {
    public final AddEditProfileViewModel viewModel;
    public final long profileId;
    public final int mode;

    public AddEditProfileTask(AddEditProfileViewModel viewModel, long profileId, int mode) {
        this.mode = mode;
        this.viewModel = viewModel;
        this.profileId = profileId;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int mode = this.mode;
        long profileId = this.profileId;
        AddEditProfileViewModel viewModel = this.viewModel;
        // Mode 0 is the load path; every other value, not only 1, takes the delete path.
        switch (mode) {
            case 0:
                {
                    Context context = viewModel.getApplication();

                    UserEntity userEntity = viewModel.userDao.findById(profileId);
                    // When no row matches the id, no form field is posted; only a null value goes
                    // to the error live data.
                    if (userEntity != null) {
                        viewModel.nameState.postValue(userEntity);
                        viewModel.nameInput.postValue(userEntity.getName());
                        
                        List avatars = ProfileAvatars.avatarIds;

                        // This default is kept when the stored name is null or empty, when
                        // getIdentifier finds no such drawable and returns 0, or when the lookup
                        // throws.
                        int resId = R.drawable.profil55;
                        String userAvatar = userEntity.getAvatar();
                        
                        // the avatar is stored as a drawable resource name
                        if (userAvatar != null && !userAvatar.isEmpty()) {
                            try {
                                int parsedId;
                                parsedId = context.getResources().getIdentifier(userAvatar, "drawable", context.getPackageName());
                                if (parsedId != 0) {
                                    resId = parsedId;
                                }
                            } catch (Exception ignored) {

                            }
                        }
                        
                        viewModel.avatarLiveData.postValue(resId);
                        viewModel.flagLiveData.postValue(true);
                    } else {
                        viewModel.errorLiveData.postValue(null);
                    }
                    return;
                }
            default:
                {
                    Application context = viewModel.getApplication();

                    // The steps run in order inside one try; if one throws, the later ones are
                    // skipped and no error is posted.
                    try {
                        UserDataCleaner.clearUserState(context, profileId);
                        {
                            viewModel.playlistDao.deleteByUser(profileId);
                            viewModel.userDao.deleteById(profileId);
                        }
                        // The revision bump is reached only after both deletes return normally.
                        PlaylistSyncUtils.bumpProfileRevision(context, profileId);

                    } catch (Exception ignored) {

                    }
                    return;
                }
        }
    }
}
