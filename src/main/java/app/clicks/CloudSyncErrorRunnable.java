/*
 * Reports a cloud sync error on the UI thread by hiding the progress spinner and showing a status
 * message. The two constructors differ only in argument order, and that order picks the mode.
 */
package app.clicks;

import android.text.TextUtils;
import android.view.View;

import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;
import com.albevo.wavetvplayer.R;

import app.content.CloudFunctionsClient;

public final class CloudSyncErrorRunnable implements Runnable {
   public final int mode;
   public final CloudSyncFragment fragment;
   public final Exception error;

   /**
    * The order (fragment, error) selects mode 1. That mode maps the error through
    * CloudFunctionsClient for its message and then refreshes the playlists.
    */
   public CloudSyncErrorRunnable(CloudSyncFragment fragment, Exception error) {
      this.mode = 1;
      this.fragment = fragment;
      this.error = error;
   }

   public CloudSyncErrorRunnable(Exception error, CloudSyncFragment fragment) {
      this.mode = 0;
      this.error = error;
      this.fragment = fragment;
   }

   @Override
   public final void run() {
      CloudSyncFragment fragment;
      switch (this.mode) {
      case 0: {
         fragment = this.fragment;
         View progress = fragment.syncProgress;
         if (progress != null) {
            progress.setVisibility(View.GONE);
         }

         Throwable error = this.error;
         // Mode 0 shows the exception's own message. It uses the generic error string when the
         // error is null or its message is empty.
         fragment.showStatusMessage(error != null && !TextUtils.isEmpty(error.getMessage()) ? error.getMessage()
               : fragment.getString(R.string.cloud_sync_error_generic));
         break;
      }
      default: {
         fragment = this.fragment;
         View progress = fragment.syncProgress;
         if (progress != null) {
            progress.setVisibility(View.GONE);
         }

         CloudFunctionsClient.getInstance();
         fragment.showStatusMessage(fragment.getErrorMessage(CloudFunctionsClient.toAppError(this.error)));
         fragment.refreshPlaylists(false);
      }
      }
   }
}
