/*
 * Applies observed updates to the cloud sync screen, one stream per mode chosen at construction,
 * writing each value into the owning CloudSyncFragment's fields and views. Playlist lists,
 * selections and change signals refresh the playlist views, and a sign-in flag updates the active
 * playlist button. Pairing code events drive the code dialog and its expiry countdown, and once a
 * code arrives they start a chained user sync through the fragment's WatchSyncHelper. A rate-limit
 * deadline runs a retry countdown, and the group bucket state controls one checkbox, its focus,
 * and the toast or confirmation for each state.
 */
package app.clicks;

import android.app.Dialog;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import app.sports.WatchSyncHelper;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.crashlytics.internal.common.DispatchCallable;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;
import com.albevo.wavetvplayer.R;

import app.callbacks2.CloudSyncTaskListener;
import app.content.SyncMessage;
import app.playlist.CloudSyncEvent;
import app.playlist.CloudSyncUiState;
import app.playlist.SyncSnapshot;
import app.sync3.UserSyncTaskContinuation;
import ui.DialogUtils;
import lastSession.ActionCodes;
import app.core.PlaylistUtils;

import androidx.leanback.widget.TaggedIntValue;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import androidx.appcompat.app.AlertDialog;

public final class CloudSyncStateObserver implements Observer {
    /**
     * Fixes which stream is handled and so the type each value is cast to; a value of another type
     * fails the cast with ClassCastException.
     */
    private final int mode;
    private final CloudSyncFragment fragment;

    public CloudSyncStateObserver(CloudSyncFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object value) {
        switch (mode) {
            case 0: {
                // Only the fact of a change matters; the Long is cast and then dropped.
                Long ignored = (Long) value;
                fragment.refreshPlaylists(false);
                break;
            }
            case 1: {
                SyncSnapshot snapshot = (SyncSnapshot) value;
                // A null snapshot leaves the auth views as they are; any non-null one hides them
                // and shows the main content.
                if (snapshot == null) {
                    break;
                }
                CloudSyncFragment fragment = this.fragment;
                fragment.authContainer.setVisibility(View.GONE);
                fragment.showContent();
                fragment.authProgress.setVisibility(View.GONE);
                fragment.authErrorText.setVisibility(View.GONE);
                View signOutButton = fragment.googleSignOutButton;
                if (signOutButton != null) {
                    signOutButton.setVisibility(View.GONE);
                }
                break;
            }
            case 2: {
                Boolean ignored = (Boolean) value;
                this.fragment.refreshPlaylists(false);
                break;
            }
            case 3: {
                CloudSyncEvent event = (CloudSyncEvent) value;
                if (event == null) {
                    break;
                }
                TaggedIntValue error = event.error;
                int state = event.stateCode;
                // codeLoading is true only for state code 2, and it is set before the button
                // update so the button reflects it.
                fragment.codeLoading = state == 2;
                fragment.updateGenerateCodeButton();
                fragment.syncProgress.setVisibility(View.GONE);
                // The inner switch is on ActionCodes.ordinal of the state, not on the raw code, so
                // its case numbers need not equal stateCode.
                switch (ActionCodes.ordinal(state)) {
                    case 0:
                        fragment.hideStatusMessage();
                        fragment.hideCodeContainer();
                        break;
                    case 1:
                        fragment.hideStatusMessage();
                        fragment.showPairingCodeDialog();
                        break;
                    case 2: {
                        SyncMessage message = event.result;
                        if (message == null) {
                            break;
                        }
                        String token = message.sessionId;
                        String code = message.code;
                        // A result missing its code or session id is ignored and leaves the dialog
                        // as it was.
                        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(token)) {
                            break;
                        }
                        fragment.showPairingCodeDialog();
                        View loadingOverlay = fragment.pairingCodeLoadingContainer;
                        if (loadingOverlay != null) {
                            loadingOverlay.setVisibility(View.GONE);
                        }
                        View codeGroup = fragment.pairingCodeResultContainer;
                        if (codeGroup != null) {
                            // View.VISIBLE is 0, so hidden means the result group was invisible or
                            // gone; a first code slides in, while a replacing code gets a short
                            // 0.96 to 1.0 scale pulse over 150 ms.
                            boolean hidden = codeGroup.getVisibility() != 0;
                            fragment.pairingCodeResultContainer.setVisibility(View.VISIBLE);
                            if (hidden) {
                                fragment.animateIn(fragment.pairingCodeResultContainer);
                            } else {
                                View codeText = fragment.dialogGeneratedCodeText;
                                if (codeText != null) {
                                    codeText.animate().cancel();
                                    codeText.setScaleX(0.96f);
                                    codeText.setScaleY(0.96f);
                                    codeText.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150L).start();
                                }
                            }
                        }
                        TextView dialogCodeText = fragment.dialogGeneratedCodeText;
                        if (dialogCodeText != null) {
                            dialogCodeText.setText(code);
                        }
                        View rateLimitText = fragment.rateLimitText;
                        if (rateLimitText != null) {
                            rateLimitText.setVisibility(View.GONE);
                        }
                        // The previous expiry timer is cancelled first, so only one countdown
                        // drives the dialog.
                        CountDownTimer existingCountDown = fragment.codeCountdownTimer;
                        if (existingCountDown != null) {
                            existingCountDown.cancel();
                            fragment.codeCountdownTimer = null;
                        }
                        long expiryMillis = message.expiresAt;
                        // Time left is clamped at zero: a code expiring 90000 ms from now counts
                        // down 90000 ms, and one already expired gives 0.
                        long countdownMs = Math.max(0L, expiryMillis - System.currentTimeMillis());
                        fragment.codeCountdownTimer = (CloudSyncCountdownTimer) new CloudSyncCountdownTimer(fragment, countdownMs, 0).start();
                        fragment.hideStatusMessage();
                        // The groups flag recorded with the request wins when it is a Boolean;
                        // otherwise the current groups checkbox decides, and an absent checkbox
                        // means false.
                        boolean includeGroups = false;
                        Map extras = message.requestedOptions;
                        Object groupsExtra = extras != null ? extras.get("groups") : null;
                        if (groupsExtra instanceof Boolean) {
                            includeGroups = (Boolean) groupsExtra;
                        } else {
                            CompoundButton groupsCheckBox = fragment.groupsCheckBox;
                            if (groupsCheckBox != null && groupsCheckBox.isChecked()) {
                                includeGroups = true;
                            }
                        }
                        // Without a helper no user sync is started, though the code stays on
                        // screen.
                        if (TextUtils.isEmpty(token) || fragment.watchSyncHelper == null) {
                            break;
                        }
                        // With no selected playlist the sync has no target, so a toast is shown
                        // instead.
                        if (fragment.selectedPlaylistId == -1L) {
                            PlaylistUtils.makeToast(fragment.requireContext(), R.string.cloud_sync_playlist_none, 0).show();
                            break;
                        }
                        View syncProgress = fragment.syncProgress;
                        if (syncProgress != null) {
                            syncProgress.setVisibility(View.VISIBLE);
                        }
                        fragment.hideStatusMessage();
                        // The task listeners hold the fragment weakly, so a finishing sync does
                        // not keep a closed screen reachable.
                        WeakReference ref = new WeakReference<>(fragment);
                        WatchSyncHelper helper = fragment.watchSyncHelper;
                        Long playlistId = fragment.selectedPlaylistId;
                        // The first step runs on the helper's executor, then the user sync
                        // for this token, playlist and groups flag. Listener mode 1 handles
                        // success, mode 2 failure.
                        Tasks.call((ExecutorService) helper.executor,
                            new DispatchCallable(helper, 10))
                            .continueWithTask(new UserSyncTaskContinuation(helper, token, playlistId, includeGroups))
                            .addOnSuccessListener(new CloudSyncTaskListener(ref, 1))
                            .addOnFailureListener(new CloudSyncTaskListener(ref, 2));
                        break;
                    }
                    case 3: {
                        String tag = String.valueOf(error);
                        // On error the dialog closes, the text from getErrorMessage is shown and
                        // the countdown stops, so no timer keeps running for a failed code.
                        fragment.dismissPairingCodeDialog();
                        fragment.showStatusMessage(fragment.getErrorMessage(error));
                        fragment.hideCodeContainer();
                        CountDownTimer cancelTimer = fragment.codeCountdownTimer;
                        if (cancelTimer != null) {
                            cancelTimer.cancel();
                            fragment.codeCountdownTimer = null;
                        }
                        fragment.syncProgress.setVisibility(View.GONE);
                        break;
                    }
                }
                break;
            }
            case 4: {
                // A null deadline counts as 0, meaning no limit.
                long until = value != null ? (long) (Long) value : 0L;
                long currentTimeMillis = System.currentTimeMillis();
                CloudSyncFragment fragment = this.fragment;
                // A deadline that has passed, or 0, clears the limit; resetRateLimit is called
                // only for a real deadline that has passed, not for 0.
                if (until <= currentTimeMillis) {
                    fragment.rateLimitUntil = 0L;
                    if (fragment.retryCountdownTimer != null) {
                        fragment.retryCountdownTimer.cancel();
                        fragment.retryCountdownTimer = null;
                    }
                    if (fragment.rateLimitText != null) {
                        fragment.rateLimitText.setVisibility(View.GONE);
                    }
                    fragment.updateGenerateCodeButton();
                    if (until > 0L && fragment.viewModel != null) {
                        fragment.viewModel.resetRateLimit();
                    }
                } else {
                    fragment.rateLimitUntil = until;
                    // Any running retry timer is cancelled before a new one starts, so a moved
                    // deadline never leaves two countdowns.
                    if (fragment.retryCountdownTimer != null) {
                        fragment.retryCountdownTimer.cancel();
                        fragment.retryCountdownTimer = null;
                    }
                    // The clock is read again because time has passed since the check above; if
                    // the deadline was reached in between, the limit is reset instead of starting
                    // a timer. Example: until = now + 30000 shows about 30000 ms in the text and
                    // starts a retry countdown of that length.
                    long delayMillis = until - System.currentTimeMillis();
                    if (delayMillis <= 0L) {
                        if (fragment.viewModel != null) {
                            fragment.viewModel.resetRateLimit();
                        }
                    } else {
                        fragment.updateRateLimitText(delayMillis);
                        fragment.retryCountdownTimer = (CloudSyncCountdownTimer) new CloudSyncCountdownTimer(fragment, delayMillis, 1).start();
                    }
                    fragment.updateGenerateCodeButton();
                }
                break;
            }
            case 5: {
                CloudSyncUiState cloudSyncUiState = (CloudSyncUiState) value;
                if (cloudSyncUiState == null) {
                    break;
                }
                CloudSyncFragment cloudSyncFragment = this.fragment;
                View groupSyncCheckbox = cloudSyncFragment.bucketGroupSyncCheckBox;
                // Without the checkbox the whole update is skipped, the toasts and dialog below
                // included.
                if (groupSyncCheckbox == null) {
                    break;
                }
                int cloudSyncState = cloudSyncUiState.stateCode;
                boolean exporting = cloudSyncState == 4;
                cloudSyncFragment.exportLoading = exporting;
                // Visible for states 2 to 8 and enabled only in 3; any other state, such as 9,
                // hides the checkbox and its description.
                boolean visible = cloudSyncState == 2 || cloudSyncState == 3 || cloudSyncState == 4 || cloudSyncState == 5 || cloudSyncState == 6 || cloudSyncState == 7 || cloudSyncState == 8;
                boolean enabled = cloudSyncState == 3;
                boolean focusedAlready = groupSyncCheckbox.hasFocus();
                // Focus is remembered when the checkbox holds it while entering state 2 or 4,
                // because making the checkbox unfocusable takes focus away from it.
                if ((cloudSyncState == 4 || cloudSyncState == 2) && focusedAlready) {
                    cloudSyncFragment.restoreBucketFocus = true;
                }
                // The flag is raised only for the duration of setChecked, marking this change as
                // coming from state rather than from the user.
                cloudSyncFragment.suppressBucketToggle = true;
                cloudSyncFragment.bucketGroupSyncCheckBox.setChecked(cloudSyncUiState.flagValue);
                cloudSyncFragment.suppressBucketToggle = false;
                cloudSyncFragment.bucketGroupSyncCheckBox.setVisibility(visible ? View.VISIBLE : View.GONE);
                cloudSyncFragment.bucketGroupSyncCheckBox.setEnabled(enabled);
                cloudSyncFragment.bucketGroupSyncCheckBox.setFocusable(enabled);
                cloudSyncFragment.bucketGroupSyncCheckBox.setFocusableInTouchMode(enabled);
                if (cloudSyncFragment.bucketGroupSyncDescription != null) {
                    cloudSyncFragment.bucketGroupSyncDescription.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
                cloudSyncFragment.updateSelectedPlaylist();
                cloudSyncFragment.updateSyncSectionVisibility();
                // Once the checkbox is usable again, pending focus returns to it. In state 9,
                // pending focus goes to the manual pull button if it is shown and enabled, else to
                // the first focusable control. A checkbox that loses focusability while focused,
                // outside states 2 and 4, passes focus the same way.
                if (enabled && cloudSyncFragment.restoreBucketFocus) {
                    cloudSyncFragment.restoreBucketFocus = false;
                    cloudSyncFragment.requestFocusDeferred(cloudSyncFragment.bucketGroupSyncCheckBox);
                } else if (cloudSyncState == 9 && cloudSyncFragment.restoreBucketFocus) {
                    cloudSyncFragment.restoreBucketFocus = false;
                    View fallbackFocus = (cloudSyncFragment.manualPullButton == null || !cloudSyncFragment.manualPullButton.isShown() || !cloudSyncFragment.manualPullButton.isEnabled()) ? cloudSyncFragment.findFirstFocusableControl() : cloudSyncFragment.manualPullButton;
                    cloudSyncFragment.requestFocusDeferred(fallbackFocus);
                } else if (!enabled && focusedAlready && cloudSyncState != 4 && cloudSyncState != 2) {
                    View fallbackFocus = (cloudSyncFragment.manualPullButton == null || !cloudSyncFragment.manualPullButton.isShown() || !cloudSyncFragment.manualPullButton.isEnabled()) ? cloudSyncFragment.findFirstFocusableControl() : cloudSyncFragment.manualPullButton;
                    cloudSyncFragment.requestFocusDeferred(fallbackFocus);
                }
                // States 5, 6, 8 and 9 show a toast and then call dismissState, so each message is
                // shown once; state 7 asks for confirmation instead.
                if (cloudSyncState == 8) {
                    PlaylistUtils.makeToast(cloudSyncFragment.requireContext(), R.string.cloud_sync_group_bucket_sync_pending, 0).show();
                    cloudSyncFragment.viewModel.dismissState();
                } else if (cloudSyncState == 5) {
                    PlaylistUtils.makeToast(cloudSyncFragment.requireContext(), R.string.cloud_sync_group_bucket_remote_applied, 1).show();
                    cloudSyncFragment.viewModel.dismissState();
                } else if (cloudSyncState == 6) {
                    PlaylistUtils.makeToast(cloudSyncFragment.requireContext(), R.string.cloud_sync_group_bucket_local_source_created, 1).show();
                    cloudSyncFragment.viewModel.dismissState();
                } else if (cloudSyncState == 7) {
                    // The confirmation needs an attached fragment, a view model and a session;
                    // otherwise state 7 shows nothing.
                    if (cloudSyncFragment.isAdded() && cloudSyncFragment.viewModel != null && cloudSyncFragment.sessionManager != null) {
                        long activePlaylistId = cloudSyncFragment.getTargetPlaylistId();
                        String playlistLabel = cloudSyncFragment.getPlaylistLabel(activePlaylistId);
                        AlertDialog.Builder positiveButton = DialogUtils.createBuilder(cloudSyncFragment.requireContext())
                                .setTitle(R.string.cloud_sync_group_bucket_source_title);
                        // The message embeds the label of the target playlist.
                        positiveButton.setMessage(cloudSyncFragment.getString(R.string.cloud_sync_group_bucket_source_message, playlistLabel));
                        positiveButton = positiveButton.setPositiveButton(R.string.cloud_sync_group_bucket_source_confirm,
                                    new CloudSyncDialogClickListener(cloudSyncFragment, 0));
                        positiveButton = positiveButton.setNegativeButton(R.string.btn_annuler,
                            new CloudSyncDialogClickListener(cloudSyncFragment, 1));
                        Dialog dialog = DialogUtils.buildDialog(positiveButton, null);
                        DialogUtils.setDismissCallback(dialog, new CloudSyncDismissListener(cloudSyncFragment, 1));
                        dialog.show();
                    }
                } else if (cloudSyncState == 9) {
                    PlaylistUtils.makeWaveToast(cloudSyncFragment.requireContext(), cloudSyncFragment.getErrorMessage(cloudSyncUiState.error), 0).show();
                    cloudSyncFragment.viewModel.dismissState();
                }
                break;
            }
            case 6: {
                List<PlaylistEntity> list = (List<PlaylistEntity>) value;
                CloudSyncFragment fragment = this.fragment;
                // The fragment's list is refilled in place; a null list leaves it empty.
                ArrayList playlists = fragment.playlists;
                playlists.clear();
                if (list != null) {
                    playlists.addAll(list);
                }
                long activeId = fragment.sessionManager.getActivePlaylistId();
                long selectedId = fragment.selectedPlaylistId;
                // A selection that is unset or no longer in the list falls back to the active
                // playlist, then to the first entry. Example: selected 7 removed, active -1, list
                // ids [3, 4] give 3; with an empty list it stays -1.
                if (selectedId == -1L || fragment.findPlaylist(selectedId) == null) {
                    long newSelectedId = activeId;
                    if (activeId == -1L && !playlists.isEmpty()) {
                        newSelectedId = ((PlaylistEntity) playlists.get(0)).playlistId;
                    }
                    fragment.selectedPlaylistId = newSelectedId;
                }
                fragment.updateSelectedPlaylist();
                fragment.refreshPlaylists(false);
                break;
            }
            case 7: {
                Boolean flag = (Boolean) value;
                // Only Boolean.TRUE counts as loading; null and FALSE both clear the flag.
                boolean authInProgress = Boolean.TRUE.equals(flag);
                this.fragment.authLoading = authInProgress;
                this.fragment.updateActivePlaylistButton();
                break;
            }
            case 8: {
                String error = (String) value;
                // Null or empty messages are ignored, and the toast is shown only while the
                // fragment is attached, since requireContext would throw otherwise.
                if (TextUtils.isEmpty(error)) {
                    break;
                }
                Fragment fragment = this.fragment;
                if (fragment.isAdded()) {
                    PlaylistUtils.makeWaveToast(fragment.requireContext(), error, 0).show();
                    break;
                }
                break;
            }
            default: {
                PlaylistEntity playlistEntity = (PlaylistEntity) value;
                // A null playlist clears the selection to -1.
                long playlistId = playlistEntity != null ? playlistEntity.getPlaylistId() : -1L;
                CloudSyncFragment fragment = this.fragment;
                fragment.selectedPlaylistId = playlistId;
                fragment.updateSelectedPlaylist();
                fragment.refreshPlaylists(false);
                break;
            }
        }
    }
}
