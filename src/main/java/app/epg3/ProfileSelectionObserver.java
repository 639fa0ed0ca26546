/*
 * Applies the profile selection screen's observed values to ProfileSelectionActivity, with one
 * value kind per action code. These cover result codes, toasts, a delete warning, the playlist
 * selector label and list, and the highlighted profile. They also cover the profile list,
 * navigation to onboarding or the startup screen, and a dialog for choosing among several
 * playlists. Several branches ignore null, empty or non-TRUE values, so a cleared value does
 * nothing. The profile list is diffed against the adapter's current list and the changes are
 * dispatched to the adapter.
 */
package app.epg3;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.app.Activity;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ProfileSelectAdapter;
import androidx.appcompat.app.AlertDialog;
import app.core.PlaylistUtils;
import app.dispatch.MultiTypeDiffAdapter;
import app.support.AppUtils2;
import app.ui.FocusRunnable;
import app.ui.adapter.MixedRowAdapter;
import app.ui2.DialogConfig;
import ui.DialogUtils;
import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ProfileSelectionObserver implements Observer {
    public final int action;
    public final ProfileSelectionActivity activity;

    /**
     * action picks the branch: 0 result flag, 1 toast, 2 delete dialog, 3 selector label, 4
     * playlists, 5 current user, 6 onboarding, 7 activation back, 8 profiles, 9 completion, and
     * any other code the playlist chooser.
     */
    public ProfileSelectionObserver(ProfileSelectionActivity profileSelectionActivity, int action) {
        this.action = action;
        this.activity = profileSelectionActivity;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        final ProfileSelectionActivity profileSelectionActivity = this.activity;
        switch (this.action) {
            case 0: {
                Boolean bool = (Boolean) obj;
                int i9 = ProfileSelectionActivity.DEFAULT_INDEX;
                // Only TRUE sets RESULT_OK; false or null leaves the result as it is.
                if (Boolean.TRUE.equals(bool)) {
                    profileSelectionActivity.setResult(Activity.RESULT_OK);
                }
                return;
            }
            case 1: {
                String message = (String) obj;
                int i10 = ProfileSelectionActivity.DEFAULT_INDEX;
                if (message == null || message.isEmpty()) {
                    return;
                }
                PlaylistUtils.makeWaveToast(profileSelectionActivity, message, 1).show();
                return;
            }
            case 2: {
                String deleteMessage = (String) obj;
                int i11 = ProfileSelectionActivity.DEFAULT_INDEX;
                // No dialog is built while the activity is finishing.
                if (deleteMessage == null || deleteMessage.isEmpty() || profileSelectionActivity.isFinishing()) {
                    return;
                }
                DialogConfig dialogConfig = new DialogConfig(0);
                dialogConfig.iconRes = R.drawable.ic_dialog_warning;
                dialogConfig.title = profileSelectionActivity.getString(R.string.dialog_supprimer_profil);
                dialogConfig.message = deleteMessage;
                dialogConfig.positiveText = profileSelectionActivity.getString(R.string.btn_ok);
                AppUtils2.createConfirmationDialog(profileSelectionActivity, dialogConfig);
                return;
            }
            case 3: {
                String selectorLabel = (String) obj;
                TextView textView = profileSelectionActivity.playlistSelector;
                // A null label falls back to the select-a-playlist prompt.
                if (selectorLabel == null) {
                    selectorLabel = profileSelectionActivity.getString(R.string.text_selectionner_une_playlist);
                }
                textView.setText(selectorLabel);
                return;
            }
            case 4: {
                List playlists = (List) obj;
                int i12 = ProfileSelectionActivity.DEFAULT_INDEX;
                // Stores a new list, empty for null, before updating the selector's state.
                profileSelectionActivity.playlists = playlists != null ? new ArrayList(playlists) : new ArrayList();
                profileSelectionActivity.updatePlaylistSelectorState();
                return;
            }
            case 5: {
                Long userId = (Long) obj;
                if (userId != null) {
                    int i13 = ProfileSelectionActivity.DEFAULT_INDEX;
                    // Null and -1 both reset the adapter to -1; any other id is highlighted.
                    // notifyDataSetChanged rebinds every row in both cases.
                    if (userId.longValue() != -1L) {
                        ProfileSelectAdapter profileSelectAdapter = profileSelectionActivity.profileAdapter;
                        profileSelectAdapter.currentUserId = userId;
                        profileSelectAdapter.notifyDataSetChanged();
                        return;
                    }
                }
                ProfileSelectAdapter profileSelectAdapter2 = profileSelectionActivity.profileAdapter;
                profileSelectAdapter2.currentUserId = -1L;
                profileSelectAdapter2.notifyDataSetChanged();
                return;
            }
            case 6: {
                Boolean bool2 = (Boolean) obj;
                int i14 = ProfileSelectionActivity.DEFAULT_INDEX;
                if (Boolean.TRUE.equals(bool2)) {
                    Intent intent = new Intent(profileSelectionActivity, AppIntroActivity.class);
                    // Opens onboarding with the skip_welcome_slide extra set, then closes this
                    // screen.
                    intent.putExtra("skip_welcome_slide", true);
                    profileSelectionActivity.startActivity(intent);
                    profileSelectionActivity.finish();
                }
                return;
            }
            case 7: {
                Boolean bool3 = (Boolean) obj;
                int i15 = ProfileSelectionActivity.DEFAULT_INDEX;
                // Acts only on a non-TRUE value while an activation back is pending and the
                // activity is alive. The flag is cleared first, so each pending back posts
                // ProfileSelectionAction once.
                if (Boolean.TRUE.equals(bool3) || !profileSelectionActivity.pendingActivationBack || profileSelectionActivity.isFinishing() || profileSelectionActivity.isDestroyed()) {
                    return;
                }
                profileSelectionActivity.pendingActivationBack = false;
                profileSelectionActivity.profilesRecyclerView.post(new ProfileSelectionAction(profileSelectionActivity, 0));
                return;
            }
            case 8: {
                List profileList = (List) obj;
                ProfileSelectAdapter adapter = profileSelectionActivity.profileAdapter;
                ArrayList profiles = adapter.profiles;
                // The old list is a copy because profiles is the adapter's own list and is cleared
                // below. The diff compares that snapshot with the new list, and profiles is
                // refilled before dispatch so rebinding reads the new data.
                ArrayList oldProfiles = new ArrayList(profiles);
                ArrayList newProfiles = new ArrayList();
                if (profileList != null) {
                    newProfiles.addAll(profileList);
                }
                DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new MultiTypeDiffAdapter(oldProfiles, newProfiles, 5), true);
                profiles.clear();
                profiles.addAll(newProfiles);
                diffResult.dispatchUpdatesTo(adapter);
                profileSelectionActivity.refreshProfileStates();
                // The follow-up UiTaskRunnable is posted to the list only when profiles arrived,
                // after the updates have been dispatched.
                if (profileList == null || profileList.isEmpty()) {
                    return;
                }
                profileSelectionActivity.profilesRecyclerView.post(new UiTaskRunnable(profileSelectionActivity, profileList, 26));
                return;
            }
            case 9: {
                Boolean bool4 = (Boolean) obj;
                int i16 = ProfileSelectionActivity.DEFAULT_INDEX;
                if (bool4 == null || !bool4.booleanValue()) {
                    return;
                }
                // Resets the flag to FALSE so the completion is handled once.
                profileSelectionActivity.viewModel.cancelledLiveData.setValue(Boolean.FALSE);
                // With no calling activity the startup screen opens; otherwise the caller gets
                // RESULT_OK and this screen finishes.
                if (profileSelectionActivity.getCallingActivity() == null) {
                    profileSelectionActivity.openStartupScreen();
                } else {
                    profileSelectionActivity.setResult(Activity.RESULT_OK);
                    profileSelectionActivity.finish();
                }
                return;
            }
            default: {
                List list3 = (List) obj;
                int i17 = ProfileSelectionActivity.DEFAULT_INDEX;
                // Shown only when there are playlists and the menu is not grouped by playlist.
                if (list3 == null || list3.isEmpty() || !profileSelectionActivity.viewModel.isUngrouped() || list3.isEmpty()) {
                    return;
                }
                // Lets the user pick which playlist to open
                View inflate = LayoutInflater.from(profileSelectionActivity).inflate(R.layout.dialog_multiple_playlist_selection, null);
                RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.rvDialogPlaylists);
                Button button = (Button) inflate.findViewById(R.id.btnDialogCancel);
                TextView textView2 = (TextView) inflate.findViewById(R.id.tvDialogTitle);
                // With a window, a plain single-choice dialog is shown; without one, the inflated
                // layout with its RecyclerView is used. Cancelling either dialog goes to
                // ProfileSelectionCancelListener.
                if (profileSelectionActivity.getWindow() != null) {
                    CharSequence[] labels = new CharSequence[list3.size()];
                    for (int i8 = 0; i8 < list3.size(); i8++) {
                        PlaylistEntity playlistEntity = (PlaylistEntity) list3.get(i8);
                        String name = playlistEntity.getName();
                        // A blank name falls back to a default label with the playlist id; other
                        // names are trimmed.
                        labels[i8] = (name == null || name.trim().isEmpty()) ? profileSelectionActivity.getString(R.string.text_playlist_default, Long.valueOf(playlistEntity.getPlaylistId())) : name.trim();
                    }
                    AlertDialog.Builder createBuilder = DialogUtils.createBuilder(profileSelectionActivity);
                    createBuilder.setTitle(R.string.dialog_choisir_playlist_title);
                    // Index -1 leaves no item preselected.
                    createBuilder.setSingleChoiceItems(labels, -1, new androidx.media3.ui.MultiDialogClickListener(profileSelectionActivity, list3, 29));
                    AlertDialog buildDialog = DialogUtils.buildDialog(createBuilder.setNegativeButton(android.R.string.cancel, new ProfileSelectionClickListener(profileSelectionActivity, 0)), null);
                    buildDialog.setOnCancelListener(new ProfileSelectionCancelListener(profileSelectionActivity, 0));
                    buildDialog.show();
                    return;
                }
                if (textView2 != null) {
                    textView2.setText(profileSelectionActivity.getString(R.string.dialog_choisir_playlist_title));
                }
                // The one-slot holder lets the row callback reach the dialog, which is created
                // only after the adapter.
                final AlertDialog[] dialogHolder = new AlertDialog[1];
                MixedRowAdapter mixedRowAdapter = new MixedRowAdapter(list3, new ProfileSelectionHolder(profileSelectionActivity, dialogHolder), 6);
                StickyFocusLinearLayoutManager stickyFocusLinearLayoutManager = new StickyFocusLinearLayoutManager();
                stickyFocusLinearLayoutManager.stickyEnabled = true;
                stickyFocusLinearLayoutManager.setOrientation(RecyclerView.VERTICAL);
                // Keeps the focused row about a third of the way down the list.
                stickyFocusLinearLayoutManager.setAnchorRatio(0.33f);
                stickyFocusLinearLayoutManager.smoothScrollEnabled = true;
                recyclerView.setLayoutManager(stickyFocusLinearLayoutManager);
                recyclerView.setAdapter(mixedRowAdapter);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(profileSelectionActivity, R.style.PlaylistSelectionDialogTheme);
                alertDialogBuilder.setView(inflate);
                alertDialogBuilder.setCancelable(true);
                AlertDialog create = alertDialogBuilder.create();
                DialogUtils.setupDialog(create, null);
                dialogHolder[0] = create;
                button.setOnClickListener(new ClickHandler2(profileSelectionActivity, create, 3));
                create.setOnCancelListener(new ProfileSelectionCancelListener(profileSelectionActivity, 1));
                // Posted before show(), so it runs on a later message-loop pass than the show
                // call.
                recyclerView.post(new FocusRunnable(recyclerView, 8));
                create.show();
                return;
            }
        }
    }
}
