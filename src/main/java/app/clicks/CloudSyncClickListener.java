/*
 * Routes each click on the cloud sync screen to one action, chosen by the mode fixed at
 * construction, and reads and writes the owning CloudSyncFragment's fields directly. Most modes
 * first play the fragment's press animation, then check that the fragment is attached or that its
 * collaborators exist before acting. The actions open choosers and confirmation dialogs whose
 * buttons hand off to further listeners. Other actions post a forced sync to the fragment's
 * executor, start the onboarding activity for an import, or begin pairing-code generation after an
 * optional premium refresh.
 */
package app.clicks;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.ui.PlaylistSelectListener;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;
import com.albevo.wavetvplayer.R;

import app.content.SyncOptions;
import app.jalmevan.TaskRunner;
import ui.DialogUtils;
import androidx.media3.exoplayer.audio.TwoIdTaskRunnable;
import account.PremiumManager;
import account.SessionManager;
import app.core.PlaylistUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import androidx.appcompat.app.AlertDialog;

public final class CloudSyncClickListener implements View.OnClickListener {
    /**
     * Selects the branch taken in onClick; any value without its own case falls to the default
     * branch, the sync playlist chooser.
     */
    private final int mode;
    private final CloudSyncFragment fragment;

    public CloudSyncClickListener(CloudSyncFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0: {
                CloudSyncFragment.animatePress(view);
                CloudSyncFragment f = this.fragment;
                List<PlaylistEntity> playlistsLoaded = f.playlists;
                // Without an attached fragment, requireContext below would throw, and without the
                // view model and session nothing can be chosen, so the click is dropped.
                if (!f.isAdded() || f.jaldaVikViewModel == null || f.sessionManager == null) {
                    break;
                }
                // While sign-in is still loading the chooser is not opened; the button is only
                // brought up to date with the loading state.
                if (f.authLoading) {
                    f.updateActivePlaylistButton();
                    break;
                }
                if (playlistsLoaded.isEmpty()) {
                    PlaylistUtils.makeToast(f.requireContext(), R.string.cloud_sync_playlist_none, 0).show();
                    break;
                }
                // With exactly one playlist there is nothing to choose, so no dialog opens.
                if (playlistsLoaded.size() <= 1) {
                    break;
                }
                // The dialog's listener gets its own copy, so later changes to f.playlists while
                // the dialog is open cannot shift the positions it is handed.
                List<PlaylistEntity> playlistsCopy = new ArrayList<>(playlistsLoaded);
                long activePlaylistId = f.sessionManager.getActivePlaylistId();
                CharSequence[] playlistsLabels = new CharSequence[playlistsCopy.size()];
                // Stays -1 when the active id matches no playlist, which shows the list with
                // nothing checked; with duplicate ids the last match wins. Example: ids [5, 9]
                // with active id 9 give one label each and a checked index of 1.
                int selectedIndex = -1;
                for (int playlistIndex = 0; playlistIndex < playlistsCopy.size(); playlistIndex++) {
                    PlaylistEntity playlistEntityAt = (PlaylistEntity) playlistsCopy.get(playlistIndex);
                    playlistsLabels[playlistIndex] = f.getPlaylistDisplayName(playlistEntityAt);
                    if (playlistEntityAt.playlistId == activePlaylistId) {
                        selectedIndex = playlistIndex;
                    }
                }
                AlertDialog.Builder playlistActiveChooser = DialogUtils.createBuilder(f.requireContext())
                        .setTitle(R.string.dialog_choisir_playlist_active)
                        .setSingleChoiceItems(playlistsLabels, selectedIndex,
                                new PlaylistSelectListener(f, playlistsCopy, activePlaylistId, 2));
                playlistActiveChooser = playlistActiveChooser.setNegativeButton(R.string.btn_annuler, null);
                Dialog playlistActiveChooserDialog = DialogUtils.buildDialog(playlistActiveChooser, null);
                DialogUtils.setDismissCallback(playlistActiveChooserDialog,
                        new CloudSyncDismissListener(f, 3));
                playlistActiveChooserDialog.show();
                break;
            }
            case 1: {
                CloudSyncFragment.animatePress(view);
                CloudSyncFragment f = this.fragment;
                // getString needs an attached context and throws without one, so the refresh is
                // skipped when the fragment is detached.
                if (f.viewModel != null && f.getContext() != null) {
                    f.viewModel.refreshAccountState(f.getString(R.string.cloud_sync_sign_in_unavailable));
                }
                break;
            }
            case 2: {
                CloudSyncFragment.animatePress(view);
                CloudSyncFragment f = this.fragment;
                ExecutorService executor = f.executor;
                SessionManager store = f.sessionManager;
                // Both the session store and the sync repository must exist before a forced sync
                // is queued.
                if (store == null || f.playlistSyncRepository == null) {
                    break;
                }
                long forcedUserId = store.getActiveUserId();
                long forcedPlaylistId = f.getTargetPlaylistId();
                // -1 means no signed-in user; no sync is queued and an error toast is shown
                // instead.
                if (forcedUserId == -1L) {
                    PlaylistUtils.makeToast(f.requireContext(), R.string.toast_user_session_error, 0).show();
                    break;
                }
                SharedPreferences preferences = f.sessionManager.prefs;
                // The stored sync session id may be absent, in which case null is passed on to the
                // task.
                String syncSessionId = preferences.getString("syncSessionId", null);
                // An ExecutorService may reject work after shutdown, so a click that arrives once
                // the executor is stopped is ignored instead of risking that rejection.
                if (executor.isShutdown()) {
                    break;
                }
                // The task holds the fragment only weakly, so a sync still running does not keep a
                // closed screen reachable.
                WeakReference activityReference = new WeakReference(f);
                executor.execute(new TwoIdTaskRunnable(activityReference, forcedPlaylistId, forcedUserId, syncSessionId, 5));
                break;
            }
            case 3: {
                CloudSyncFragment.animatePress(view);
                CloudSyncFragment f = this.fragment;
                // A view tagged Boolean.TRUE asks to unlink; any other tag, null included, means
                // relink, and forceRelink carries that choice to the OK listener.
                boolean removeLink = Boolean.TRUE.equals(view.getTag());
                boolean forceRelink = !removeLink;
                if (!f.isAdded() || f.sessionManager == null) {
                    break;
                }
                // The target playlist id is read when the dialog opens, not when OK is pressed.
                long activePlaylistId = f.getTargetPlaylistId();
                AlertDialog.Builder dialogBuilder = DialogUtils.createBuilder(f.requireContext())
                        .setTitle(removeLink ? R.string.cloud_playlist_unlink : R.string.cloud_playlist_relink)
                        .setMessage(removeLink ? R.string.cloud_playlist_unlink_message : R.string.cloud_playlist_relink_message)
                        .setPositiveButton(android.R.string.ok,
                                new CloudLinkClickListener(f, activePlaylistId, forceRelink))
                        .setNegativeButton(android.R.string.cancel, null);
                Dialog linkDialog = DialogUtils.buildDialog(dialogBuilder, null);
                linkDialog.show();
                break;
            }
            case 4: {
                CloudSyncFragment.animatePress(view);
                CloudSyncFragment f = this.fragment;
                // shareModeActive is set before the visibility updates so they see the new state.
                f.shareModeActive = true;
                f.updateModeVisibility();
                f.updateSyncSectionVisibility();
                // Focus is requested at once and again through requestFocusDeferred, so the first
                // control can still take it after the visibility changes above.
                View firstButton = f.findFirstFocusableControl();
                if (firstButton != null) {
                    firstButton.requestFocus();
                    f.requestFocusDeferred(firstButton);
                }
                f.animateIn(f.exportContainer);
                break;
            }
            case 5: {
                // Only this mode skips the press animation; it just closes the pairing code
                // dialog.
                fragment.dismissPairingCodeDialog();
                break;
            }
            case 6: {
                CloudSyncFragment.animatePress(view);
                CloudSyncFragment f = this.fragment;
                if (f.isAdded()) {
                    // Only the confirm button acts, through CloudSyncDialogClickListener mode 2;
                    // cancel just closes the dialog.
                    AlertDialog.Builder dialogBuilder = DialogUtils.createBuilder(f.requireContext())
                            .setTitle(R.string.cloud_sync_disconnect_title)
                            .setMessage(R.string.cloud_sync_disconnect_message)
                            .setPositiveButton(R.string.cloud_sync_disconnect_confirm,
                                    new CloudSyncDialogClickListener(f, 2))
                            .setNegativeButton(android.R.string.cancel, null);
                    Dialog dialog = DialogUtils.buildDialog(dialogBuilder, null);
                    dialog.show();
                }
                break;
            }
            case 7: {
                CloudSyncFragment.animatePress(view);
                CloudSyncFragment f = this.fragment;
                if (f.isAdded()) {
                    // If no activity can handle the intent, startActivity throws
                    // ActivityNotFoundException and a generic error toast is shown instead.
                    try {
                        Intent intentAppIntro = new Intent(f.requireContext(), AppIntroActivity.class);
                        intentAppIntro.putExtra("skip_welcome_slide", true);
                        intentAppIntro.putExtra("is_additional_playlist", true);
                        intentAppIntro.putExtra("open_cloud_sync_import", true);
                        // The user id extra is added only when a session reports one; with no
                        // session manager or no active user it is left out.
                        long userIdAppIntro = f.sessionManager != null ? f.sessionManager.getActiveUserId() : -1L;
                        if (userIdAppIntro != -1L) {
                            intentAppIntro.putExtra("user_id", userIdAppIntro);
                        }
                        f.startActivity(intentAppIntro);
                    } catch (ActivityNotFoundException ignored) {
                        PlaylistUtils.makeToast(f.requireContext(), R.string.cloud_sync_error_generic, 0).show();
                    }
                }
                break;
            }
            case 8: {
                CloudSyncFragment.animatePress(view);
                Fragment f = this.fragment;
                if (f.isAdded()) {
                    LayoutInflater inflater = LayoutInflater.from(f.requireContext());
                    // Inflated without a parent and not attached; the dialog takes the view
                    // through setView.
                    View messageView = inflater.inflate(R.layout.dialog_cloud_sync_info, null, false);
                    AlertDialog.Builder dialogBuilder = DialogUtils.createBuilder(f.requireContext())
                            .setTitle(R.string.cloud_sync_info_title)
                            .setView(messageView)
                            .setPositiveButton(R.string.cloud_sync_info_action, null);
                    Dialog dialog = DialogUtils.buildDialog(dialogBuilder, null);
                    dialog.show();
                }
                break;
            }
            case 9: {
                CloudSyncFragment.animatePress(view);
                CloudSyncFragment f = this.fragment;
                if (f.viewModel == null) {
                    break;
                }
                // A premium check or code request already in flight only brings the pairing dialog
                // back, so repeated clicks do not start a second request.
                if (f.premiumCheckInProgress || f.codeLoading) {
                    f.showPairingCodeDialog();
                    break;
                }
                // The history and groups checkboxes may be absent and then count as unchecked; the
                // single history choice fills two option fields.
                boolean includeHistory = f.historyProgressCheckBox != null && f.historyProgressCheckBox.isChecked();
                SyncOptions options = new SyncOptions(f.playlistsCheckBox.isChecked(),
                        f.favoritesCheckBox.isChecked(), includeHistory, includeHistory,
                        f.groupsCheckBox != null && f.groupsCheckBox.isChecked());
                options.toString();
                f.showPairingCodeDialog();
                f.hideStatusMessage();
                // Without a context or a PremiumManager there is no premium check, and the code is
                // requested straight away with the current options.
                Context context = f.getContext();
                if (context == null) {
                    f.viewModel.generateSyncCode(f.watchHistorySync, options);
                    break;
                }
                PremiumManager premiumManager = PremiumManager.getInstance(context.getApplicationContext());
                if (premiumManager == null) {
                    f.viewModel.generateSyncCode(f.watchHistorySync, options);
                    break;
                }
                // Set before the refresh starts, so a click arriving during the check takes the
                // early branch above.
                f.premiumCheckInProgress = true;
                f.updateGenerateCodeButton();
                View loadingView = f.syncProgress;
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                WeakReference activityReference = new WeakReference(f);
                // The TaskRunner callback receives the manager and the options and holds the
                // fragment weakly; whatever follows the refresh happens there.
                premiumManager.refreshPremium(new TaskRunner(activityReference, premiumManager, options, 6), false);
                break;
            }
            default: {
                CloudSyncFragment.animatePress(view);
                CloudSyncFragment f = this.fragment;
                List<PlaylistEntity> playlistList = f.playlists;
                // Unlike mode 0, a single playlist still opens this chooser; only an empty list is
                // refused, with a toast.
                if (playlistList.isEmpty()) {
                    PlaylistUtils.makeToast(f.requireContext(), R.string.cloud_sync_playlist_none, 0).show();
                    break;
                }
                String[] playlistLabels = new String[playlistList.size()];
                // Defaults to 0, so the first playlist is checked when f.selectedPlaylistId
                // matches none; this chooser marks the selected playlist, not the session's active
                // one as mode 0 does.
                int selectedIndex = 0;
                for (int index = 0; index < playlistList.size(); index++) {
                    PlaylistEntity playlistEntity = (PlaylistEntity) playlistList.get(index);
                    playlistLabels[index] = f.getPlaylistDisplayName(playlistEntity);
                    if (playlistEntity.playlistId == f.selectedPlaylistId) {
                        selectedIndex = index;
                    }
                }
                // Picking an item goes to CloudSyncDialogClickListener mode 3; cancel only closes.
                AlertDialog.Builder dialogBuilder = DialogUtils.createBuilder(f.requireContext())
                        .setTitle(R.string.cloud_sync_select_playlist)
                        .setSingleChoiceItems(playlistLabels, selectedIndex,
                                new CloudSyncDialogClickListener(f, 3))
                        .setNegativeButton(android.R.string.cancel, null);
                Dialog dialog = DialogUtils.buildDialog(dialogBuilder, null);
                dialog.show();
                break;
            }
        }
    }
}
