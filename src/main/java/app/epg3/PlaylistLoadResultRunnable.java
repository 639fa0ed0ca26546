/*
 * Runs once a playlist import has finished and settles the hosting loading screen. It chooses
 * whether to hide the anchor view, then sets the activity result. OK carries the new playlist id
 * and name; otherwise the result is CANCELED. It then either starts a background channel-count job
 * whose completion is observed on the main thread, or finishes the activity. The activity's
 * executor is shut down last.
 */
package app.epg3;

import android.content.Intent;
import android.view.View;
import android.app.Activity;

import app.groupmenu.CacheInvalidator;
import app.observer.DeferredObserver;
import app.observer.SourceObserver;
import app.sync.SyncImporter;
import com.albevo.wave_iptv.M3ULoadingActivity;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.disposables.SequentialDisposable;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.observers.EmptyCompletableObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.ExecutorService;

/**
 * Every input is fixed at construction, so the runnable reports the import result as it stood when
 * it was built.
 */
public final class PlaylistLoadResultRunnable implements Runnable {
   public final M3uPlaylistImportTask task;
   public final boolean fromPicker;
   public final boolean replace;
   public final long playlistId;
   public final boolean flag;
   public final View anchorView;
   public final boolean saveOnly;
   public final String playlistName;

   public PlaylistLoadResultRunnable(M3uPlaylistImportTask task, boolean fromPicker, boolean replace, long playlistId, boolean flag, View anchorView, boolean saveOnly, String playlistName) {
      this.task = task;
      this.fromPicker = fromPicker;
      this.replace = replace;
      this.playlistId = playlistId;
      this.flag = flag;
      this.anchorView = anchorView;
      this.saveOnly = saveOnly;
      this.playlistName = playlistName;
   }

   public final void run() {
      M3uPlaylistImportTask task = this.task;
      M3ULoadingActivity activity = task.activity;
      boolean fromPicker = this.fromPicker;
      boolean replace = this.replace;
      long playlistId = this.playlistId;
      // The anchor stays visible only when all five hold. Example: fromPicker true, replace false,
      // playlistId 5, no LOAD_CONTENT_FOR_ACTIVE_PLAYLIST extra and flag true give 0. Making
      // replace true gives 1, so the anchor is hidden.
      byte hideAnchor;
      if (fromPicker && !replace && playlistId != -1L && !activity.getIntent().getBooleanExtra("LOAD_CONTENT_FOR_ACTIVE_PLAYLIST", false) && this.flag) {
         hideAnchor = 0;
      } else {
         hideAnchor = 1;
      }

      View anchor = this.anchorView;
      // A null anchor is skipped, whatever hideAnchor says.
      if (anchor != null && hideAnchor != 0) {
         anchor.setVisibility(View.GONE);
      }

      Intent intent = activity.getIntent();
      ExecutorService executor = activity.executor;
      intent.getBooleanExtra("IS_NEW_PROFILE_FLOW", false);
      activity.getIntent().getBooleanExtra("LOAD_CONTENT_FOR_ACTIVE_PLAYLIST", false);
      // -1 means no playlist. Example: playlistId 7 with fromPicker false needs both replace and
      // saveOnly to be true to reach RESULT_OK.
      if (playlistId != -1L && (fromPicker || replace && this.saveOnly)) {
         // The cache for the task's user is invalidated before the result is set, so the caller
         // sees fresh data for the new playlist.
         CacheInvalidator.invalidate(activity, task.userId);
         Intent result = new Intent();
         result.putExtra("new_playlist_id", playlistId);
         result.putExtra("new_playlist_name", this.playlistName);
         activity.setResult(Activity.RESULT_OK, result);
      } else {
         activity.setResult(Activity.RESULT_CANCELED);
      }

      boolean newProfileFlow = activity.getIntent().getBooleanExtra("IS_NEW_PROFILE_FLOW", false);
      boolean loadForActive = activity.getIntent().getBooleanExtra("LOAD_CONTENT_FOR_ACTIVE_PLAYLIST", false);
      // && binds tighter than ||. The job starts either for a newly created user with a real
      // playlist, or whenever loading for the active playlist, whatever the id.
      if (task.createdUser && playlistId != -1L || loadForActive) {
         // The count task runs inside a SyncImporter source that is subscribed on the io
         // scheduler. Its completion is delivered on the main thread to an observer that ignores
         // it.
         ChannelCountTask countTask = new ChannelCountTask(activity, 1);
         SyncImporter source = new SyncImporter(countTask);
         Scheduler scheduler = Schedulers.io();
         ObjectHelper.requireNonNull(scheduler, "scheduler is null");
         Scheduler resultScheduler = AndroidSchedulers.mainThread();
         EmptyCompletableObserver observer = new EmptyCompletableObserver();
         try {
            DeferredObserver observeOn = new DeferredObserver(observer, resultScheduler);
            try {
               SourceObserver subscribeOn = new SourceObserver(observeOn, source);
               // The downstream gets its disposable before any work is scheduled, so it can cancel
               // before the source starts.
               observeOn.onSubscribe(subscribeOn);
               // scheduleDirect runs the subscription on an io thread. The returned handle is
               // stored in the subscriber's tasks, so disposing the subscriber also cancels the
               // scheduled work.
               Disposable scheduled = scheduler.scheduleDirect(subscribeOn);
               SequentialDisposable current = subscribeOn.tasks;
               DisposableHelper.replace(current, scheduled);
            } catch (NullPointerException e) {
               throw e;
            } catch (Throwable e) {
               // Fatal errors such as VirtualMachineError are rethrown here and never reach the
               // plugins handler.
               Exceptions.throwIfFatal(e);
               RxJavaPlugins.onError(e);
               NullPointerException wrapped = new NullPointerException("Actually not, but can't pass out an exception otherwise...");
               wrapped.initCause(e);
               throw wrapped;
            }
         } catch (NullPointerException e) {
            throw e;
         } catch (Throwable e) {
            Exceptions.throwIfFatal(e);
            RxJavaPlugins.onError(e);
            NullPointerException wrapped = new NullPointerException("Actually not, but can't pass out an exception otherwise...");
            wrapped.initCause(e);
            throw wrapped;
         }
      } else if (newProfileFlow) {
         activity.finish();
      } else {
         activity.finish();
      }

      // shutdown stops new submissions but lets queued tasks finish. The isShutdown check avoids a
      // second call.
      if (executor != null && !executor.isShutdown()) {
         executor.shutdown();
      }
   }
}
