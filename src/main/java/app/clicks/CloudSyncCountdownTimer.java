/*
 * One-second countdown that serves two fragment timers, chosen by mode. Mode 0 drives the
 * pairing-code expiry text in the dialog, and any other mode drives the rate-limit notice. When it
 * finishes, mode 0 shows the expired message, while other modes hide the rate-limit text and reset
 * the limit in the view model.
 */
package app.clicks;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;
import com.albevo.wave_iptv.viewmodels.CloudSyncViewModel;
import com.albevo.wavetvplayer.R;

import java.util.Locale;

public final class CloudSyncCountdownTimer extends CountDownTimer {
   public final int mode;
   public final CloudSyncFragment fragment;

   public CloudSyncCountdownTimer(CloudSyncFragment fragment, long millisInFuture, int mode) {
      // The interval is fixed at one second, so onTick gives whole-second updates.
      super(millisInFuture, 1000L);
      this.mode = mode;
      this.fragment = fragment;
   }

   @Override
   public final void onFinish() {
      switch (this.mode) {
      case 0: {
         TextView countdownText = this.fragment.dialogCodeCountdownText;
         if (countdownText != null) {
            countdownText.setText(R.string.cloud_sync_code_expired);
         }
         return;
      }
      default: {
         CloudSyncFragment fragment = this.fragment;
         View rateLimitText = fragment.rateLimitText;
         if (rateLimitText != null) {
            rateLimitText.setVisibility(View.GONE);
         }

         CloudSyncViewModel viewModel = fragment.viewModel;
         if (viewModel != null) {
            viewModel.resetRateLimit();
         }
         return;
      }
      }
   }

   @Override
   public final void onTick(long millisUntilFinished) {
      switch (this.mode) {
      case 0: {
         CloudSyncFragment fragment = this.fragment;
         View countdown = fragment.dialogCodeCountdownText;
         if (countdown != null) {
            countdown.setVisibility(View.VISIBLE);
            TextView countdownText = fragment.dialogCodeCountdownText;
            // Example: 125400 ms left gives 125 s, which is 2 min 5 s and is shown as 02:05.
            // Integer division drops the partial second.
            long totalSeconds = millisUntilFinished / 1000L;
            long minutes = totalSeconds / 60L;
            long seconds = totalSeconds % 60L;
            Locale locale = Locale.getDefault();
            countdownText.setText(fragment.getString(R.string.cloud_sync_expires_in,
                  String.format(locale, "%02d:%02d", minutes, seconds)));
         }
         return;
      }
      default:
         // Formatting of the rate-limit text is left to the fragment.
         this.fragment.updateRateLimitText(millisUntilFinished);
         return;
      }
   }
}
