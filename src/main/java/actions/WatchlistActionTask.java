/*
 * Main-thread step that follows a watchlist sync result. It exits when
 * GeneralHelpers.isActiveAccount rejects the context, owner and session, and shows a toast when
 * there is an error. When the flags report history synced, it shows either an information dialog
 * or a removal confirmation. Otherwise it submits a watchlist edit, whose completion goes to
 * CompletionConsumer.
 */
package actions;

import android.content.Context;

import androidx.leanback.widget.GeneralHelpers;
import androidx.lifecycle.LifecycleOwner;

import com.albevo.wavetvplayer.R;

import java.util.concurrent.CompletableFuture;

import app.dao.SyncApiException;
import app.dao.MediaRef;
import app.dao.SyncFlags;
import app.dao.SyncManager;
import app.epg3.DialogClickHandler3;
import app.ui.StreamKey;
import ui.DialogUtils;
import app.core.PlaylistUtils;
import androidx.appcompat.app.AlertDialog;

public final class WatchlistActionTask implements Runnable {

	public final Context context;
    public final LifecycleOwner lifecycleOwner;
     /**
      * Receives ResultErrorHandler's silent value, which is passed in this position.
      */
     public final boolean isInWatchlist;
    public final SyncManager repository;
    public final StreamKey session;
   public final MediaRef item;
    public final Throwable error;
    public final SyncFlags result;
	public WatchlistActionTask(Context context, LifecycleOwner lifecycleOwner, SyncManager syncManager, StreamKey session, Throwable ex, SyncFlags flags, boolean isInWatchlist, MediaRef mediaRef) {
     this.context = context;
      this.lifecycleOwner = lifecycleOwner;
      this.repository = syncManager;
      this.session = session;
      this.error = ex;
      this.result = flags;
      this.isInWatchlist = isInWatchlist;
      this.item = mediaRef;
	}

  
	@Override
	public final void run() {
   Context context = this.context;
      LifecycleOwner lifecycleOwner = this.lifecycleOwner;
      SyncManager repository = this.repository;
      StreamKey key = this.session;
      // Nothing is shown when GeneralHelpers.isActiveAccount returns false for this context, owner and session.
      if (!GeneralHelpers.Companion.isActiveAccount(context, lifecycleOwner, repository, key)) {
           return;
      }
     Throwable error = this.error;
      if (error != null) {
          // SyncApiException.errorCodeOf pulls the code from the Throwable, and it is mapped to a
          // string resource; the method returns before reading result.
          PlaylistUtils.makeWaveToast(context, context.getString(com.bumptech.glide.d_2.getErrorMessageRes(SyncApiException.errorCodeOf(error))), 0).show();
          return;
      }
     // With history synced and isInWatchlist true, only an OK dialog appears and no edit is made;
     // with isInWatchlist false, the user must confirm before DialogClickHandler3 handles the
     // removal.
     if (this.result.historySynced) {
        	if (this.isInWatchlist) {
            AlertDialog.Builder protectedBuilder = DialogUtils.createBuilder(context);
            protectedBuilder.setTitle(R.string.simkl_feature_name);
            protectedBuilder.setMessage(R.string.simkl_history_protected);
            protectedBuilder.setPositiveButton(R.string.ui_ok, null);
            GeneralHelpers.Companion.showDialogWhileStarted(lifecycleOwner, DialogUtils.buildDialog(protectedBuilder, null));
                return;
            }
            // The confirmation acts on the item with season and episode stripped, as does the
            // direct edit below.
            MediaRef removed = this.item.withoutSeasonEpisode();
            AlertDialog.Builder builder = DialogUtils.createBuilder(context);
            builder.setTitle(R.string.simkl_watchlist_remove);
            builder.setMessage(R.string.simkl_destructive_confirmation);
            DialogClickHandler3 clk = new DialogClickHandler3(context, lifecycleOwner, repository, key, removed, 3);
			builder.setPositiveButton(R.string.simkl_watchlist_remove, clk);
			builder.setNegativeButton(R.string.ui_cancel, null);
            GeneralHelpers.Companion.showDialogWhileStarted(lifecycleOwner, DialogUtils.buildDialog(builder, null));
        return;
       }
      // Example: isInWatchlist true and historySynced false submit "watchlist_add" for the
      // stripped item, with the current wall-clock time and false.
      CompletableFuture c = repository.submitEdit(key, this.item.withoutSeasonEpisode(),
              this.isInWatchlist ? "watchlist_add" : "watchlist_remove"
              , System.currentTimeMillis(), false);
       CompletionConsumer consumer = new CompletionConsumer(context, lifecycleOwner, repository, key);
         
           c.whenComplete(consumer);
	}

}
