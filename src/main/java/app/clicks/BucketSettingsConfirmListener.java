/*
 * Confirm handler for a dialog that, on any button it is attached to, tells the fragment's view
 * model to turn groups on for the target id captured at construction.
 */
package app.clicks;

import android.content.DialogInterface;

import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;

public final class BucketSettingsConfirmListener implements DialogInterface.OnClickListener {
   public final CloudSyncFragment fragment;
   public final long targetId;

   public BucketSettingsConfirmListener(CloudSyncFragment fragment, long targetId) {
      this.fragment = fragment;
      this.targetId = targetId;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.fragment.viewModel.setGroupsEnabled(this.targetId, true);
   }
}
