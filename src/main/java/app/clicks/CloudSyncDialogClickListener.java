/*
 * Handles clicks for several cloud sync dialogs, chosen by mode. Mode 0 confirms a pending pairing
 * code, mode 1 resolves a confirmation in the view model, mode 2 starts the disconnect, mode 3
 * picks a playlist from a list dialog, and any other mode opens the subscription screen. Modes 0
 * and 2 hand the slow work to background tasks, which report back through listeners or runnables.
 */
package app.clicks;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.tasks.Tasks;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;
import com.albevo.wave_iptv.viewmodels.CloudSyncViewModel;
import com.albevo.wavetvplayer.R;

import app.epg3.CallbackDispatcher;
import app.core.PlaylistUtils;
import app.playlist.CloudSyncSuccessListener;
import app.playlist.CloudSyncUiState;
import app.sync3.UserSyncTaskContinuation;
import app.sports.WatchSyncHelper;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;

public final class CloudSyncDialogClickListener implements DialogInterface.OnClickListener {
   public final int mode;
   public final CloudSyncFragment fragment;

   public CloudSyncDialogClickListener(CloudSyncFragment fragment, int mode) {
      this.mode = mode;
      this.fragment = fragment;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      int mode = this.mode;
      CloudSyncFragment fragment = this.fragment;
      if (mode != 0) {
         if (mode != 1) {
            if (mode != 2) {
               if (mode != 3) {
                  Fragment host = fragment;
                  // The fragment must be attached for requireContext. If no activity can handle
                  // the intent, a generic error toast is shown instead.
                  if (host.isAdded()) {
                     try {
                        host.startActivity(new Intent(host.requireContext(), SubscriptionActivity.class));
                     } catch (ActivityNotFoundException e) {
                        PlaylistUtils.makeToast(host.requireContext(), R.string.cloud_sync_error_generic, 0).show();
                     }
                  }
               } else {
                  // In a list dialog, which is the row position, so it indexes fragment.playlists
                  // directly. The list must match the rows shown.
                  fragment.selectedPlaylistId = ((PlaylistEntity) fragment.playlists.get(which)).playlistId;
                  fragment.updateSelectedPlaylist();
                  fragment.refreshPlaylists(false);
                  dialog.dismiss();
               }
            } else {
               ExecutorService executor = fragment.executor;
               // Once the executor is shut down the click does nothing, so no progress spinner is
               // shown without work behind it.
               if (!executor.isShutdown()) {
                  View progress = fragment.syncProgress;
                  if (progress != null) {
                     progress.setVisibility(View.VISIBLE);
                  }

                  fragment.showStatusMessageRes(R.string.cloud_sync_disconnect_in_progress);
                  View signOutButton = fragment.googleSignOutButton;
                  if (signOutButton != null) {
                     // The sign-out button stays disabled until CloudSyncStateRunnable mode 2
                     // enables it again.
                     signOutButton.setEnabled(false);
                  }

                  WeakReference reference = new WeakReference<>(fragment);
                  executor.execute(new CloudSyncDataRunnable(reference, 1));
               }
            }
         } else {
            fragment.viewModel.resolveConfirmation();
         }
      } else {
         CloudSyncViewModel viewModel = fragment.viewModel;
         MutableLiveData uiState = viewModel.syncStateLiveData;
         CloudSyncUiState state = (CloudSyncUiState) uiState.getValue();
         String pendingKey = viewModel.pendingCode;
         long pendingId = viewModel.pendingSequence;
         // Proceeds only when the UI state code is 7, the pending code is non-empty and the
         // pending sequence is not -1. Otherwise the click is ignored.
         if (state != null && state.stateCode == 7 && !TextUtils.isEmpty(pendingKey) && pendingId != -1L) {
            long timestamp = state.timestamp;
            // Moves the state to code 4 before the call and keeps the old timestamp, so a repeated
            // click fails the code-7 check above.
            uiState.setValue(new CloudSyncUiState(4, true, timestamp, null));
            WatchSyncHelper helper = viewModel.workScheduler;
            Long boxedId = pendingId;
            // Runs a helper call on the helper's executor, then the user sync continuation with
            // the pending sequence and code. Both outcome listeners receive the state captured
            // before the switch to code 4.
            Tasks.call((ExecutorService) helper.executor,
                  new com.google.firebase.crashlytics.internal.common.DispatchCallable(helper, 10))
                  .continueWithTask(new UserSyncTaskContinuation(helper, true, boxedId, pendingKey))
                  .addOnSuccessListener(new CloudSyncSuccessListener(viewModel, pendingKey, pendingId, state))
                  .addOnFailureListener(new CallbackDispatcher(viewModel, state, 29));
         }
      }
   }
}
