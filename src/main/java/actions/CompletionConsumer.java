/*
 * Completion callback for the future returned by SyncManager.submitEdit in WatchlistActionTask; it
 * posts a CaseDispatchRunnable to the main looper with the completion's Throwable, the context,
 * the lifecycle owner, the SyncManager and the session.
 */
package actions;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;

import app.dao.SyncManager;
import app.sports.CaseDispatchRunnable;
import app.ui.StreamKey;

import java.util.function.BiConsumer;

public final class CompletionConsumer implements BiConsumer {
	 public final LifecycleOwner lifecycleOwner;
    public final SyncManager repository;
    public final StreamKey session;
    public final Context context;
	public CompletionConsumer(Context context, LifecycleOwner lifecycleOwner, SyncManager repository, StreamKey session) {
	this.context = context;
      this.lifecycleOwner = lifecycleOwner;
      this.repository = repository;
      this.session = session;
	}

	@Override
	public final void accept(Object object, Object object2) {
		Void voidy =(Void) object;
		Throwable ex = (Throwable) object2;
        // Under whenComplete the Throwable is null on normal completion; it is passed on
        // unchanged, and the post moves the follow-up onto the UI thread.
        new Handler(Looper.getMainLooper()).post(new CaseDispatchRunnable(ex, context, lifecycleOwner, repository, session, 11));	
	}

}
