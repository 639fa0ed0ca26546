package app.clicks;

import android.content.DialogInterface;

import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;
import com.albevo.wave_iptv.viewmodels.CloudSyncViewModel;

/**
 * Confirm button of the group-bucket enable dialog (CheckedChangeListener mode 1). Unchecking the
 * box calls setGroupsEnabled(playlistId, false) at once; checking only enables through this button,
 * for the playlist the dialog was built for.
 */
public final class CloudSyncEnableClickListener implements DialogInterface.OnClickListener {
   public final CloudSyncFragment fragment;
   public final long playlistId;

   public CloudSyncEnableClickListener(CloudSyncFragment fragment, long playlistId) {
      this.fragment = fragment;
      this.playlistId = playlistId;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      CloudSyncViewModel viewModel = fragment.viewModel;
      if (viewModel != null) {
         viewModel.setGroupsEnabled(playlistId, true);
      }
   }
}
