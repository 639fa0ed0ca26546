/*
 * Completion callback that takes a SyncFlags result and a Throwable and posts a
 * WatchlistActionTask to the main looper. That task then shows a toast or a dialog, or submits a
 * watchlist edit, depending on them.
 */
package actions;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;

import app.dao.MediaRef;
import app.dao.SyncFlags;
import app.dao.SyncManager;
import app.ui.StreamKey;

import java.util.function.BiConsumer;

public final class ResultErrorHandler implements BiConsumer {
	/**
	 * Passed to WatchlistActionTask as its isInWatchlist argument. There it chooses between
	 * watchlist_add and watchlist_remove, and decides whether the protected-history dialog appears
	 * instead of the removal confirmation.
	 */
	public final boolean silent;
    public final Context context;
     public final LifecycleOwner lifecycleOwner;
      public final MediaRef item;
     public final SyncManager repository;
     public final StreamKey session;
     public ResultErrorHandler(Context context, LifecycleOwner lifecycleOwner, SyncManager syncManager, StreamKey session, boolean silent, MediaRef mediaRef) {
     	this.context = context;
      this.lifecycleOwner = lifecycleOwner;
      this.repository = syncManager;
      this.session = session;
      this.silent = silent;
      this.item = mediaRef;
     }
	@Override
	public final void accept(Object object, Object object2) {
		SyncFlags flags =(SyncFlags) object;
		Throwable ex = (Throwable) object2;
       new Handler(Looper.getMainLooper()).post(new WatchlistActionTask(context, lifecycleOwner, repository, session, ex, flags, silent, item));
	}

	
}
