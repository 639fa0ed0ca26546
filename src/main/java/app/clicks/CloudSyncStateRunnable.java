/*
 * Runs UI-thread follow-ups for cloud sync, chosen by mode. Mode 0 hides the code container and
 * resets its alpha and offset. Mode 1 clears the spinner and status message after an operation,
 * mode 2 completes sign-out, and any other mode reports a successful pull. Modes 1, 2 and the
 * default refresh the playlist list afterward.
 */
package app.clicks;

import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;
import com.albevo.wavetvplayer.R;

import app.core.PlaylistUtils;

public final class CloudSyncStateRunnable implements Runnable {
   public final int mode;
   public final CloudSyncFragment fragment;

   public CloudSyncStateRunnable(CloudSyncFragment fragment, int mode) {
      this.mode = mode;
      this.fragment = fragment;
   }

   @Override
   public final void run() {
      CloudSyncFragment fragment;
      switch (this.mode) {
      case 0: {
         fragment = this.fragment;
         View container = fragment.codeContainer;
         if (container != null) {
            container.setVisibility(View.GONE);
            // Alpha and translation go back to their resting values, so a later show starts from
            // the normal position.
            fragment.codeContainer.setAlpha(1.0F);
            fragment.codeContainer.setTranslationY(0.0F);
         }
         break;
      }
      case 1: {
         fragment = this.fragment;
         View progress = fragment.syncProgress;
         if (progress != null) {
            progress.setVisibility(View.GONE);
         }

         fragment.hideStatusMessage();
         fragment.refreshPlaylists(false);
         break;
      }
      case 2: {
         fragment = this.fragment;
         try {
            // Sign-out failures are ignored, so the UI still reaches its finished state.
            FirebaseAuth.getInstance().signOut();
         } catch (Exception e) {
         }

         // Only the view updates need the fragment attached, since requireContext below throws
         // when it is detached. The sign-out itself has already run.
         if (fragment.isAdded()) {
            View progress = fragment.syncProgress;
            if (progress != null) {
               progress.setVisibility(View.GONE);
            }

            fragment.showStatusMessageRes(R.string.cloud_sync_disconnect_success);
            View signOutButton = fragment.googleSignOutButton;
            if (signOutButton != null) {
               signOutButton.setEnabled(true);
            }

            PlaylistUtils.makeToast(fragment.requireContext(), R.string.cloud_sync_disconnect_success, 0).show();
            fragment.refreshPlaylists(false);
         }
         break;
      }
      default: {
         fragment = this.fragment;
         View progress = fragment.syncProgress;
         if (progress != null) {
            progress.setVisibility(View.GONE);
         }

         fragment.showStatusMessageRes(R.string.cloud_sync_pull_success);
         fragment.refreshPlaylists(false);
      }
      }
   }
}
