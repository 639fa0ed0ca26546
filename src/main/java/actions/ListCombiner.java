/*
 * Combining function for two lists: it passes both lists, with the fragment, SyncManager and
 * session, to a CaseDispatchRunnable posted on the main looper.
 */
package actions;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import app.dao.SyncManager;
import app.sports.CaseDispatchRunnable;
import app.ui.StreamKey;

import java.util.List;
import java.util.function.BiFunction;

public final class ListCombiner implements BiFunction {
    public final Fragment fragment;
    public final SyncManager repository;
    public final StreamKey session;
	public ListCombiner(Fragment baseFragment, SyncManager syncManager, StreamKey session) {
		this.fragment = baseFragment;
        this.repository = syncManager;
        this.session = session;
	}

	@Override
	public final Object apply(Object object, Object object2) {
		List list = (List) object;
		List list2 = (List) object2;
       new Handler(Looper.getMainLooper()).post(new CaseDispatchRunnable(fragment, repository, session, list, list2, 13));
		// The true result is fixed; the lists' content reaches the rest of the code only through
		// the posted runnable.
		return true;
	}

}
