/*
 * Completion callback for a background future. When the future finishes, it posts a
 * CaseDispatchRunnable to the main looper, carrying the fragment, SyncManager, session, content
 * type and key captured at construction.
 */
package actions;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import app.dao.SyncManager;
import app.sports.CaseDispatchRunnable;
import app.ui.ContentType;
import app.ui.StreamKey;

import java.util.function.BiConsumer;

public final class ActionCompleteConsumer implements BiConsumer {
      public final Fragment fragment;
      public final ContentType mode;
      public final SyncManager repository;
      public final StreamKey session;
      public final String key;

	public ActionCompleteConsumer(Fragment baseFragment, StreamKey session, ContentType albumMode, String key, SyncManager syncManager) {
this.fragment = baseFragment;
      this.repository = syncManager;
      this.session = session;
      this.mode = albumMode;
      this.key = key;
	}

	@Override
	public final void accept(Object object, Object object2) {
		Void voidy = (Void) object;
		Throwable ex = (Throwable) object2;
        // The main-looper Handler makes the runnable run on the UI thread, whichever thread
        // completed the future; MoveClickListener attaches this consumer after its save.
        new Handler(Looper.getMainLooper()).post(new CaseDispatchRunnable(fragment, repository, session, mode, key, 12));

	}

}
