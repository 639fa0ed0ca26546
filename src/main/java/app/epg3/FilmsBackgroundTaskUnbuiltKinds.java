// Type 6 of FilmsBackgroundTask (a Trakt sync error: status text, then the queue's worker), which nothing in this tree builds: the TraktActionQueue constructor of FilmsBackgroundTask has no caller (its only callers are app/content/FilmActionTask.java:309/341, app/epg3/SearchResultsConsumer.java:30 and SerieDetailsActivity.java:4731, none with a TraktActionQueue; the queue posts tasks.ErrorNotifyTask for that failure). Set apart as it is, out of the build.
// Kind 1 of FilmsBackgroundTask (the FilmsActivity constructor with a Handler and an executor: a group list reload posted as TaskRunnable kind 15), which nothing in this tree builds either (the only callers of the FilmsActivity constructors pass kinds 2 and 3) and which cannot compile here (PlaylistDao has no getEntries); set apart as it is, out of the build.
package app.epg3;

import android.os.Handler;

import com.albevo.wave_iptv.FilmsActivity;

import java.util.concurrent.ExecutorService;

import trakt.sync.TraktActionQueue;
import trakt.sync.TraktSyncManager;

public final class FilmsBackgroundTaskUnbuiltKinds {
    public final int type;

    public final Object context;
    public final long id;
    public final Object text;
    public final boolean flag;
    public final Object payload;

    /**
     * Always type 6, which runs the default branch. payload must be a non-null Exception.
     */
    public FilmsBackgroundTaskUnbuiltKinds(TraktActionQueue context, TraktSyncManager text, long id, Exception payload, boolean flag) {
        type = 6;
        this.context = context;
        this.text = text;
        this.id = id;
        this.payload = payload;
        this.flag = flag;
    }

    public FilmsBackgroundTaskUnbuiltKinds(FilmsActivity context, long id, Object text, boolean flag, Object payload, int action) {
        this.type = action;
        this.context = context;
        this.id = id;
        this.text = text;
        this.flag = flag;
        this.payload = payload;
    }

    public final void run() {
        switch (type) {
            case 1:
                FilmsActivity act4 = (FilmsActivity) context;
                Handler countryHandler = (Handler) text;
                ExecutorService exec = (ExecutorService) payload;
                java.util.ArrayList appFilms = new java.util.ArrayList();
                try {
                    // On failure the list stays empty, so the handler still receives a post.
                    appFilms = act4.database.playlistDao().getEntries(id);
                } catch (Exception e) {
                }
                long activeGroupId = act4.getActiveGroupId();
                countryHandler.post(new androidx.media3.common.video.TaskRunnable(act4, appFilms, activeGroupId, 15));
                // When flag is set this task shuts the executor down, so nothing may be submitted
                // to it afterwards.
                if (flag) {
                    exec.shutdown();
                }
                break;

            default:
                Exception e = (Exception) payload;
                TraktSyncManager syncManager = (TraktSyncManager) text;
                // The status takes the exception message, which can be null.
                syncManager.setSyncStatus(id, e.getMessage());
                ((TraktActionQueue) context).queueWorker.markDone(id, true, flag);
                break;
        }
    }
}
