/*
 * Handles clicks on the add/edit profile screen, and the mode given at construction picks what a
 * click does. Mode 0 clears input focus and closes the activity. Mode 1 focuses the clicked view
 * and posts a delayed UI task for it. Any other mode checks the name and avatar held in the
 * activity's view model. When both are set, it hands a new or updated user to a task run on the
 * view model's executor.
 */
package app.epg3;

import android.content.Context;
import android.view.View;

import com.albevo.wave_iptv.AddEditProfileActivity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.viewmodels.AddEditProfileViewModel;

public final class AddEditProfileClickListener implements View.OnClickListener {
    public final int mode;
    public final AddEditProfileActivity activity;
    public AddEditProfileClickListener(AddEditProfileActivity activity, int clickMode) {
        this.mode = clickMode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        AddEditProfileActivity activity = this.activity;
        switch (mode) {
            case 0: {
                int defaultIndex = AddEditProfileActivity.defaultIndex;
                activity.clearInputFocus();
                activity.finish();
                break;
            }
            case 1: {
                int defaultIndex1 = AddEditProfileActivity.defaultIndex;
                if (view != null) {
                    view.requestFocus();
                    // Focus is requested first, then the task is posted to run 50 ms later on the
                    // view's message queue; a null view skips both.
                    view.postDelayed(new UiActionTask(activity, view, 1), 50L);
                }
                break;
            }
            default: {
                int defaultIndex2 = AddEditProfileActivity.defaultIndex;
                activity.clearInputFocus();
                AddEditProfileViewModel viewModel = activity.viewModel;
                String profileName = (String) viewModel.nameInput.getValue();
                Integer avatarResId = (Integer) viewModel.avatarLiveData.getValue();
                // Null, empty or whitespace-only names stop here: the message goes to
                // loadingLiveData and no task is started.
                if (profileName == null || profileName.trim().isEmpty()) {
                    viewModel.loadingLiveData.setValue("Le nom du profil ne peut pas être vide.");
                    break;
                } else if (avatarResId == null || avatarResId.intValue() == 0) {
                    viewModel.savedLiveData.setValue("Veuillez sélectionner un avatar.");
                    break;
                } else {
                    Context context = viewModel.getApplication();
                    // The avatar is stored by its resource entry name rather than by the numeric
                    // id, so the name alone identifies it.
                    String avatarResName = context.getResources().getResourceEntryName(avatarResId.intValue());
                    UserEntity user = (UserEntity) viewModel.nameState.getValue();
                    // A null nameState value means no existing user is loaded, so a fresh entity
                    // is built and isNew tells the task which case it has.
                    boolean isNew = (user == null);
                    if (isNew) {
                        user = new UserEntity();
                    }
                    // The name is trimmed before storing, matching the trimmed emptiness check
                    // above.
                    user.setName(profileName.trim());
                    user.setAvatar(avatarResName);
                    viewModel.executor.execute(new androidx.fragment.app.ResultRunnable(viewModel, isNew, user, 24));
                    break;
                }
            }
        }

    }
}
