/*
 * Starts a background cloud link or restore for one playlist when a dialog button is clicked,
 * guarded by a busy flag kept in the view model's premium live data. A click that finds the flag
 * clear sets it to true, runs a PlaylistRestoreTask on the linker's executor for the active user,
 * and lets CloudSyncResultListener report the outcome to the view model. A CloudSyncTaskListener
 * is attached to whichever task results.
 */
package app.clicks;

import android.content.DialogInterface;

import androidx.lifecycle.LiveData;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.albevo.wave_iptv.MyApplication;
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;
import com.albevo.wave_iptv.viewmodels.CloudSyncViewModel;

import app.callbacks2.CloudSyncTaskListener;
import app.playlist.CloudSyncResultListener;
import app.sync3.CloudPlaylistLinker;
import app.sync3.PlaylistRestoreTask;

import java.lang.ref.WeakReference;

public final class CloudLinkClickListener implements DialogInterface.OnClickListener {
   public final CloudSyncFragment fragment;
   public final long targetId;
   public final boolean linkEnabled;

   public CloudLinkClickListener(CloudSyncFragment fragment, long targetId, boolean linkEnabled) {
      this.fragment = fragment;
      this.targetId = targetId;
      this.linkEnabled = linkEnabled;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      CloudSyncFragment fragment = this.fragment;
      if (fragment.viewModel == null) {
         return;
      }

      // A weak reference lets the fragment be collected if the task outlives it.
      WeakReference reference = new WeakReference<>(fragment);
      CloudSyncViewModel viewModel = fragment.viewModel;
      Boolean running = Boolean.TRUE;
      androidx.lifecycle.MutableLiveData linkState = (androidx.lifecycle.MutableLiveData) viewModel.premiumLiveData;
      Task task;
      // A click while an operation runs gets an already-failed task, so the weak-reference
      // listener still fires but no second operation starts.
      if (running.equals(linkState.getValue())) {
         task = Tasks.forException(new IllegalStateException("Cloud link operation already running"));
      } else {
         linkState.setValue(running);
         CloudPlaylistLinker linker = new CloudPlaylistLinker(MyApplication.appContext());
         long userId = viewModel.appSettings.getActiveUserId();
         task = Tasks.call(CloudPlaylistLinker.executor, new PlaylistRestoreTask(linker, userId, this.targetId, this.linkEnabled));
         task.addOnCompleteListener(new CloudSyncResultListener(viewModel, 1));
      }

      task.addOnCompleteListener(new CloudSyncTaskListener(reference, 3));
   }
}
