/*
 * Function with two roles chosen by kind. Kind 0 maps a MediaRef to the future from
 * SyncManager.pushChange, chained to a ValueConsumer, so it fits a composing async step. Any other
 * kind treats the input as a Throwable, posts a DispatchTask to the main looper and returns null.
 */
package actions;

import android.os.Handler;
import android.os.Looper;

import app.dao.MediaRef;
import app.dao.SyncManager;
import app.epg3.DispatchTask;
import app.epg3.WatchlistController;
import app.ui.StreamKey;

import java.util.function.Function;

public final class ResultFunction implements Function {
	 public final StreamKey session;
    public final SyncManager repository;
    public final WatchlistController source;
    public final int kind;
	/**
	 * kind is fixed at construction; only 0 selects the MediaRef path.
	 */
	public ResultFunction(WatchlistController controller, SyncManager repository, StreamKey key, int kind) {
	this.kind = kind;
      this.source = controller;
      this.repository = repository;
      this.session = key;
	}
	@Override
	public final Object apply(Object object) {
     switch (this.kind) {
            case 0:
            MediaRef ref = (MediaRef) object;
            SyncManager repository = this.repository;
            StreamKey key = this.session;
            return repository.pushChange(key, ref, false).thenAccept(new ValueConsumer(source, repository, key, ref));
            default:
         Throwable ex = (Throwable) object;
            new Handler(Looper.getMainLooper()).post(new DispatchTask(8, source, this.repository, this.session, ex));
            return null;
		}

	}

}
