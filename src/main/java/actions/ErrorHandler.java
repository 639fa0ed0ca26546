/*
 * Error mapper that takes a Throwable and reports it on the main thread through an ErrorNotifier
 * built from the captured fragment, SyncManager and session.
 */
package actions;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.util.function.Function;

import app.dao.SyncManager;
import app.ui.StreamKey;

public final class ErrorHandler implements Function {
    public final Fragment fragment;
    public final SyncManager repository;
    public final StreamKey session;
    public final int kind;
	public ErrorHandler(int kind, Fragment fragment, StreamKey session, SyncManager repository) {
		this.kind = kind;
        this.fragment = fragment;
        this.repository = repository;
        this.session = session;
	}

	@Override
	public final Object apply(Object object) {
		// Kind 0 posts the notifier with 0 and yields Boolean false; every other kind posts it
		// with 2 and yields null, so the value the caller gets back depends on kind.
		switch (this.kind) {
     case 0:
		Throwable ex = (Throwable) object;
      new Handler(Looper.getMainLooper()).post(new ErrorNotifier(this.fragment, this.repository, this.session, ex, 0));
        return false;
        default:
    Throwable ex2 = (Throwable) object;
     new Handler(Looper.getMainLooper()).post(new ErrorNotifier(this.fragment, this.repository, this.session, ex2, 2));
    return null;
     }
       
        
	}

}
