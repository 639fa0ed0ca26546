// Type 6 of FilmsBackgroundTask (a Trakt sync error: status text, then the queue's worker), which nothing in this tree builds: the TraktActionQueue constructor of FilmsBackgroundTask has no caller (its only callers are app/content/FilmActionTask.java:309/341, app/epg3/SearchResultsConsumer.java:30 and SerieDetailsActivity.java:4698, none with a TraktActionQueue). Set apart as it is, out of the build.
package app.epg3;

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

    public final void run() {
        switch (type) {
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
