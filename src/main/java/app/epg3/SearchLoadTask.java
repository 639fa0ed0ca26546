/*
 * Loads the groups for a FilmsActivity screen on whatever thread runs this task, then hands the
 * outcome back through activity.mainHandler. On success it copies the loaded list and posts a
 * FilmsLoadTask (variant 1) carrying every stored request value. On any Exception it posts a
 * FilmsLoadErrorTask with the same values except the previous request id, the filter and the list.
 * The DatabaseLocks read lock is released in a finally block, so it is always freed before either
 * post happens.
 */
package app.epg3;

import android.view.animation.DecelerateInterpolator;

import app.sports.IdFilter;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import app.core.DatabaseLocks;

import java.util.ArrayList;

public final class SearchLoadTask implements Runnable {

    public final FilmsActivity activity;

    public final String groupKey;

    public final long requestId;

    public final long startId;

    public final long endId;

    public final String title;

    public final long offset;

    public final boolean refresh;

    public final Runnable onComplete;

    public final long previousRequestId;

    public final IdFilter idFilter;

    public SearchLoadTask(FilmsActivity activity, String str, long j, long j2, long j3, String str2, long j4, boolean z, Runnable runnable, long j5, IdFilter idFilter) {
        this.activity = activity;
        this.groupKey = str;
        this.requestId = j;
        this.startId = j2;
        this.endId = j3;
        this.title = str2;
        this.offset = j4;
        this.refresh = z;
        this.onComplete = runnable;
        this.previousRequestId = j5;
        this.idFilter = idFilter;
    }

    @Override // java.lang.Runnable
    public final void run() {
        FilmsActivity activity = this.activity;
        String str = this.groupKey;
        long j = this.requestId;
        long j2 = this.startId;
        long j3 = this.endId;
        String str2 = this.title;
        long j4 = this.offset;
        boolean z = this.refresh;
        Runnable runnable = this.onComplete;
        long j5 = this.previousRequestId;
        IdFilter idFilter = this.idFilter;
        DecelerateInterpolator interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
        // Loads the groups under the read lock and posts the result, or the failure task on any error.
        try {
            DatabaseLocks.acquireReadLock();
            ArrayList list;
            try {
                // Only the loadGroups call runs under the lock; copying and posting happen after
                // the lock is released.
                list = activity.loadGroups(AppDatabase.getInstance(activity), str);
            } finally {
                DatabaseLocks.releaseReadLock();
            }
            // The result is copied into a new ArrayList, so the posted task holds its own list
            // instance.
            ArrayList copy = new ArrayList<>(list);
            // The argument order differs from the constructor: here the three ids come first, and
            // the title comes before the group key.
            activity.mainHandler.post(new FilmsLoadTask(activity, j, j2, j3, str2, str, j4, z, runnable, j5, idFilter, copy, 1));
        } catch (Exception e) {
            // A failure in getInstance, loadGroups, the lock calls, the copy or the success post
            // all end up here.
            activity.mainHandler.post(new FilmsLoadErrorTask(activity, j, j2, j3, str2, str, j4, z, runnable));
        }
    }
}
