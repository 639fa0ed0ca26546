/*
 * Consumer stage chained after SyncManager.pushChange in the kind 0 path of ResultFunction; it
 * needs the value to be SyncFlags and only forwards work to the main thread.
 */
package actions;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

import app.dao.MediaRef;
import app.dao.SyncFlags;
import app.dao.SyncManager;
import app.epg3.WatchlistController;
import app.sports.CaseDispatchRunnable;
import app.ui.StreamKey;

/**
 * Receives flags from pushChange and hands them, with controller and item, to
 * CaseDispatchRunnable case 14 on the main thread.
 */
public final class ValueConsumer implements Consumer {
  public final MediaRef item;
    public final SyncManager repository;
    public final StreamKey session;
    public final WatchlistController source;

	public ValueConsumer(WatchlistController controller, SyncManager repository, StreamKey key, MediaRef ref) {
		this.source = controller;
      this.repository = repository;
      this.session = key;
      this.item = ref;
	}

	@Override
	public final void accept(Object object) {
		SyncFlags flags = (SyncFlags) object;
        // The main-looper Handler runs the runnable on the UI thread rather than on the thread
        // that completed pushChange's future.
        new Handler(Looper.getMainLooper()).post(new CaseDispatchRunnable(source, repository, session, item, flags, 14));
	}

}
