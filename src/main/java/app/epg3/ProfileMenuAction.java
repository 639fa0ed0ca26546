/*
 * Runs one step of the profile menu, chosen by the action code. Codes 0 and 1 only show
 * confirmation dialogs. Their confirm buttons build new instances with codes 4 and 5, so the real
 * work runs on a second run() call. Code 2 opens the edit screen and 3 queues a task for the user
 * on the view model's executor. Code 4 deletes with an immediate list update that is rolled back
 * if the task is rejected, and any other code opens the clone screen. Both screens return through
 * the activity's resultLauncher.
 */
package app.epg3;

import android.content.Intent;

import app.playlist.ProfileDeleteTask;
import app.support.AppUtils2;
import app.ui2.DialogConfig;
import com.albevo.wave_iptv.AddEditProfileActivity;
import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.jalmevan.JalmeVanActivity;
import com.albevo.wave_iptv.viewmodels.ProfileSelectionViewModel;
import com.albevo.wavetvplayer.R;

import app.core.OperationType;
import app.core.UpdateSourceTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

public final class ProfileMenuAction implements Runnable {
    public final int action;
    public final ProfileSelectionActivity activity;
    public final UserEntity user;

    public ProfileMenuAction(ProfileSelectionActivity profileSelectionActivity, UserEntity userEntity, int action) {
        this.action = action;
        this.activity = profileSelectionActivity;
        this.user = userEntity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                ProfileSelectionActivity profileSelectionActivity = this.activity;
                UserEntity userEntity = this.user;
                Integer icon = Integer.valueOf(R.drawable.ic_dialog_warning);
                long currentUserId = profileSelectionActivity.profileManager.getActiveUserId();
                // -1 means there is no active user id, so any profile may then be deleted.
                // Otherwise deletion is offered only for a profile other than the active one.
                if (currentUserId == -1 || currentUserId != userEntity.getUserId()) {
                    DialogConfig deleteDialog = new DialogConfig(0);
                    deleteDialog.iconRes = icon;
                    deleteDialog.title = profileSelectionActivity.getString(R.string.dialog_supprimer_profil);
                    deleteDialog.message = profileSelectionActivity.getString(R.string.dialog_etes_vous_sur_de_vouloir_supprimer_le_profil, userEntity.getName());
                    deleteDialog.positiveText = profileSelectionActivity.getString(R.string.btn_supprimer);
                    // Confirming reruns this class with code 4, which performs the deletion.
                    // Cancelling does nothing.
                    deleteDialog.positiveAction = new ProfileMenuAction(profileSelectionActivity, userEntity, 4);
                    deleteDialog.negativeText = profileSelectionActivity.getString(R.string.btn_annuler);
                    AppUtils2.createConfirmationDialog(profileSelectionActivity, deleteDialog);
                    return;
                } else {
                    // The active profile cannot be deleted.
                    DialogConfig activeProfileDialog = new DialogConfig(0);
                    activeProfileDialog.iconRes = icon;
                    activeProfileDialog.title = profileSelectionActivity.getString(R.string.dialog_impossible_supprimer_profil_actif);
                    activeProfileDialog.message = profileSelectionActivity.getString(R.string.dialog_impossible_supprimer_profil_actif_message, userEntity.getName());
                    activeProfileDialog.positiveText = profileSelectionActivity.getString(R.string.btn_ok);
                    AppUtils2.createConfirmationDialog(profileSelectionActivity, activeProfileDialog);
                    return;
                }
            case 1:
                int defaultIndex = ProfileSelectionActivity.DEFAULT_INDEX;
                ProfileSelectionActivity profileSelectionActivity2 = this.activity;
                UserEntity userEntity2 = this.user;
                DialogConfig cloneDialog = new DialogConfig(0);
                cloneDialog.iconRes = Integer.valueOf(R.drawable.ic_profile_clone);
                cloneDialog.title = profileSelectionActivity2.getString(R.string.clone_title);
                cloneDialog.message = profileSelectionActivity2.getString(R.string.clone_confirm_message, userEntity2.getName());
                cloneDialog.positiveText = profileSelectionActivity2.getString(R.string.clone_title);
                cloneDialog.negativeText = profileSelectionActivity2.getString(R.string.btn_annuler);
                // Confirming reruns with code 5. No case matches it, so it falls to the default
                // branch, which opens the clone screen.
                cloneDialog.positiveAction = new ProfileMenuAction(profileSelectionActivity2, userEntity2, 5);
                AppUtils2.createConfirmationDialog(profileSelectionActivity2, cloneDialog);
                return;
            case 2:
                int defaultIndex2 = ProfileSelectionActivity.DEFAULT_INDEX;
                ProfileSelectionActivity profileSelectionActivity3 = this.activity;
                UserEntity userEntity3 = this.user;
                Intent intent = new Intent(profileSelectionActivity3, (Class<?>) AddEditProfileActivity.class);
                // The edit screen receives the profile's id under "user_id".
                intent.putExtra("user_id", userEntity3.getUserId());
                profileSelectionActivity3.resultLauncher.launch(intent);
                return;
            case 3:
                ProfileSelectionActivity profileSelectionActivity4 = this.activity;
                ProfileSelectionViewModel profileSelectionViewModel = profileSelectionActivity4.viewModel;
                // A cancelled view model drops the request silently, without posting an error or
                // setting loading.
                if (profileSelectionViewModel.isCancelled()) {
                    return;
                }
                UserEntity userEntity4 = this.user;
                if (userEntity4 == null) {
                    // A null user only posts an error message; the counter and loading state stay
                    // unchanged.
                    profileSelectionViewModel.errorLiveData.postValue(profileSelectionViewModel.getString(R.string.profile_selection_error_invalid_user));
                    return;
                } else {
                    // Each request takes the next counter value, which is handed to the task
                    // together with the user. Loading is switched on before the task is queued.
                    long requestId = profileSelectionViewModel.requestCounter.incrementAndGet();
                    profileSelectionViewModel.loadingLiveData.setValue(Boolean.TRUE);
                    profileSelectionViewModel.executor.execute(new androidx.media3.common.video.TaskRunnable(profileSelectionViewModel, userEntity4, requestId, 27));
                    return;
                }
            case 4:
                ProfileSelectionActivity profileSelectionActivity5 = this.activity;
                ProfileSelectionViewModel profileSelectionViewModel2 = profileSelectionActivity5.viewModel;
                androidx.lifecycle.MutableLiveData usersLiveData = (androidx.lifecycle.MutableLiveData) profileSelectionViewModel2.selectionMediator;
                UserEntity userEntity5 = this.user;
                if (userEntity5 == null || profileSelectionViewModel2.isCancelled()) {
                    return;
                }
                // Deletion also advances the request counter, so the number of the last queued
                // request no longer matches the counter.
                profileSelectionViewModel2.requestCounter.incrementAndGet();
                long userId = userEntity5.getUserId();
                Set set = ProfileSelectionViewModel.pendingSelections;
                // pendingSelections is static and shared by every view model. add returns false
                // when this user id is already pending, so a second delete of the same profile
                // during a running one falls through and does nothing.
                if (set.add(userId)) {
                    OperationType operationType = OperationType.PROFILE_DELETE;
                    // Only one holder of PROFILE_DELETE is allowed. When acquire fails, the
                    // pending mark is undone before the busy message so the user can retry later.
                    if (!UpdateSourceTracker.acquire(operationType)) {
                        set.remove(userId);
                        profileSelectionViewModel2.statusLiveData.setValue(profileSelectionViewModel2.getString(R.string.clone_busy));
                        return;
                    }
                    profileSelectionViewModel2.invalidLiveData.setValue(Boolean.TRUE);
                    // A missing list is treated as empty. The original reference is kept so that
                    // the catch below can restore it.
                    List list = (List) usersLiveData.getValue();
                    if (list == null) {
                        list = new ArrayList();
                    }
                    // Remove the profile from the list right away; restored if the task is rejected.
                    ArrayList arrayList = new ArrayList(list);
                    // Only the first entry with this id is removed, in a copy, so the list still
                    // held by the live data is never modified.
                    int index = 0;
                    while (index < arrayList.size()) {
                        if (((UserEntity) arrayList.get(index)).getUserId() == userId) {
                            arrayList.remove(index);
                            break;
                        }
                        index++;
                    }
                    usersLiveData.setValue(arrayList);
                    try {
                        profileSelectionViewModel2.executor.execute(new ProfileDeleteTask(profileSelectionViewModel2, userId, 1));
                    } catch (RejectedExecutionException unused) {
                        // A rejected task undoes each earlier step: the pending mark, the
                        // PROFILE_DELETE slot, the invalid flag and the removed row. It then shows
                        // the delete error.
                        set.remove(userId);
                        UpdateSourceTracker.release(operationType);
                        profileSelectionViewModel2.invalidLiveData.setValue(Boolean.FALSE);
                        usersLiveData.setValue(list);
                        profileSelectionViewModel2.statusLiveData.setValue(profileSelectionViewModel2.getString(R.string.profile_selection_error_delete_profile));
                        return;
                    }
                    return;
                }
                // Reached when the id was already pending; nothing changes.
                return;
            default:
                int defaultIndex3 = ProfileSelectionActivity.DEFAULT_INDEX;
                ProfileSelectionActivity profileSelectionActivity6 = this.activity;
                UserEntity userEntity6 = this.user;
                // A true result from showCloneWarningIfBusy ends the step without launching the
                // clone screen.
                if (profileSelectionActivity6.showCloneWarningIfBusy()) {
                    return;
                }
                Intent intent2 = new Intent(profileSelectionActivity6, (Class<?>) JalmeVanActivity.class);
                // The clone screen receives the source profile's id under "clone_source_user".
                intent2.putExtra("clone_source_user", userEntity6.getUserId());
                profileSelectionActivity6.resultLauncher.launch(intent2);
                return;
        }
    }
}
