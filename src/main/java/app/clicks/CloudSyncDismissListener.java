/*
 * Handles dismissal for several cloud sync dialogs, chosen by mode. Modes 0 and 1 return focus to
 * the bucket group sync checkbox when it is shown and enabled, and mode 1 first resolves the
 * pending confirmation. Mode 2 tears down the pairing code dialog state. Other modes return focus
 * to the active playlist button when it is focusable.
 */
package app.clicks;

import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.View;

import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;

public final class CloudSyncDismissListener implements DialogInterface.OnDismissListener {
   public final int mode;
   public final CloudSyncFragment fragment;

   public CloudSyncDismissListener(CloudSyncFragment fragment, int mode) {
      this.mode = mode;
      this.fragment = fragment;
   }

   @Override
   public final void onDismiss(DialogInterface dialog) {
      switch (this.mode) {
         case 0: {
            CloudSyncFragment fragment = this.fragment;
            View button = fragment.bucketGroupSyncCheckBox;
            // Focus moves only to a checkbox that is both shown and enabled.
            if (button != null && button.isShown() && fragment.bucketGroupSyncCheckBox.isEnabled()) {
               fragment.requestFocusDeferred(fragment.bucketGroupSyncCheckBox);
            }
            return;
         }
         case 1: {
            CloudSyncFragment fragment = this.fragment;
            // Resolving on dismiss means any way of closing the dialog settles the confirmation,
            // not only a button.
            fragment.viewModel.resolveConfirmation();
            View button = fragment.bucketGroupSyncCheckBox;
            if (button != null && button.isShown() && fragment.bucketGroupSyncCheckBox.isEnabled()) {
               fragment.requestFocusDeferred(fragment.bucketGroupSyncCheckBox);
            }
            return;
         }
         case 2: {
            // Release the pairing dialog views and stop its countdown
            CloudSyncFragment fragment = this.fragment;
            // With these fields nulled, a late tick finds dialogCodeCountdownText null and skips
            // its update, and the timer is also cancelled below.
            fragment.pairingCodeDialog = null;
            fragment.dialogGeneratedCodeText = null;
            fragment.pairingCodeLoadingContainer = null;
            fragment.pairingCodeResultContainer = null;
            fragment.dialogCodeCountdownText = null;
            CountDownTimer timer = fragment.codeCountdownTimer;
            if (timer != null) {
               timer.cancel();
               fragment.codeCountdownTimer = null;
            }
            return;
         }
         default: {
            CloudSyncFragment fragment = this.fragment;
            View button = fragment.activePlaylistButton;
            if (button != null && button.isFocusable()) {
               fragment.requestFocusDeferred(fragment.activePlaylistButton);
            }
            return;
         }
      }
   }
}
