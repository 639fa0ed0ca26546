/*
 * Consumer stage chained after SyncManager.pushChange in the kind 0 path of ResultMapper; it needs
 * the value to be SyncFlags and does no work itself beyond posting to the main looper.
 */
package actions;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

import app.dao.MediaRef;
import app.dao.SyncFlags;
import app.dao.SyncManager;
import app.epg3.TaskRunnable2;
import app.epg3.WatchlistController;
import app.ui.StreamKey;

/**
 * Receives the flags from pushChange and passes them to TaskRunnable2 on the main thread. The
 * controller, timestamp and item travel along.
 */
public final class ResultConsumer implements Consumer {
	  public final MediaRef item;
    /**
     * Taken from ResultMapper's timestamp argument; this class does not read the clock itself.
     */
    public final long timestamp;
    public final SyncManager repository;
    public final StreamKey session;
    public final WatchlistController source;


    public ResultConsumer(WatchlistController controller, long timestamp, SyncManager repository, StreamKey key, MediaRef ref) {
		this.source = controller;
      this.timestamp = timestamp;
      this.repository = repository;
      this.session = key;
      this.item = ref;
	}

	@Override
	public final void accept(Object object) {
		SyncFlags flags = (SyncFlags) object;
		// The item passed here is the same MediaRef that was pushed, so TaskRunnable2 sees the
		// flags alongside the item they belong to.
		new Handler(Looper.getMainLooper()).post(new TaskRunnable2(source, timestamp, repository, session, item, flags, 5));
	}

}
