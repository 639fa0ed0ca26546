/*
 * Serves as one of two callbacks, and the interface method called decides how the five loosely
 * typed fields are read. onSuccess reads them as a PlaylistSyncManager, a ViewFader, a
 * PlaylistLinkStore and a SyncSession, and applies a remote response to the matching local link.
 * run reads them as a TraktSyncManager, a sync session holding an auth token, a ContentType and a
 * List, and POSTs one sync request chosen by kind.
 */
package app.sync3;

import com.google.android.gms.tasks.OnSuccessListener;

import app.core.DatabaseLocks;
import app.ui.ContentType;
import playlistui.ViewFader;
import trakt.sync.ThrowingTask;
import trakt.sync.TraktClient;
import trakt.sync.TraktHttpException;
import trakt.sync.TraktSyncManager;

import java.util.List;

import org.json.JSONException;

public final class RemoteSyncTask implements OnSuccessListener, ThrowingTask {
    public final Object owner;
    /**
     * In onSuccess, kind selects the manager's session; in run, it selects the endpoint.
     */
    public final int kind;
    public final Object request;
    public final Object listener;
    public final Object session;

    public RemoteSyncTask(int kind, Object owner, Object request, Object listener, Object session) {
        this.owner = owner;
        this.kind = kind;
        this.request = request;
        this.listener = listener;
        this.session = session;
    }

    @Override
    public void onSuccess(Object result) {
        PlaylistSyncManager manager = (PlaylistSyncManager) this.owner;
        int kind      = this.kind;
        ViewFader request = (ViewFader)        this.request;
        PlaylistLinkStore listener  = (PlaylistLinkStore)       this.listener;
        SyncSession session   = (SyncSession)          this.session;
        RemoteResponse outcome = (RemoteResponse) result;
        // A response for a session that is no longer current is dropped without touching the job
        // or the lock below.
        if (!manager.isCurrentSession(kind)) {
            return;
        }
        if (!PlaylistSyncManager.isSyncAllowed()) {
            manager.scheduleBackoff(kind);
            return;
        }
        // The finally releases the DatabaseLocks read lock on every path that reaches this try,
        // including the early returns.
        try {
            synchronized (manager.lock) {
                // All link lookup and application happen under manager.lock. With no local link
                // the job is retried later through scheduleBackoff.
                ViewFader link = manager.findLocalLink(kind, request, listener);
                if (link != null) {
                    // A non-null outcome whose premium is not active clears the job and completes
                    // without applying it. A null outcome still goes to applyRemoteEntry.
                    boolean notActive = outcome != null && !outcome.verified;
                    if (notActive) {
                        listener.clearJob((String) link.container);
                        manager.completeIfCurrent(kind);
                        return;
                    }
                    // A false result from applyRemoteEntry leaves the job in place and backs off,
                    // so the same link can be retried.
                    boolean linked = PlaylistSyncUtils.applyRemoteEntry(manager.appContext, link, session, outcome);
                    if (linked) {
                        listener.clearJob((String) link.container);
                    }
                    if (linked) {
                        manager.completeIfCurrent(kind);
                    } else {
                        manager.scheduleBackoff(kind);
                    }
                    return;
                }
                manager.scheduleBackoff(kind);
                return;
            }
        } finally {
            DatabaseLocks.releaseReadLock();
        }
    }

    @Override
    public void run() throws JSONException, TraktHttpException {
        Object traktApi = this.owner;
        String token = ((trakt.sync.SyncSession) this.request).authToken;
        Object listener = this.listener;
        Object session = this.session;
        TraktSyncManager traktClient = (TraktSyncManager) traktApi;
        int kind = this.kind;
        String url;
        // kind 2 posts to sync/watchlist, kind 1 to sync/favorites, and any other value to
        // sync/history; each sends the same body built from the ContentType and list.
        switch (kind) {
            case 2:
                // getClass() on traktApi throws NullPointerException when it is null, before any
                // URL is built or request sent.
                traktClient.traktApi.getClass();
                url = TraktClient.buildApiUrl("sync/watchlist");
                TraktClient.requestJson(url, "POST", token, TraktClient.buildSyncBody(
                        (ContentType) listener, (List) session));
                break;
            case 1:
                traktClient.traktApi.getClass();
                url = TraktClient.buildApiUrl("sync/favorites");
                TraktClient.requestJson(url, "POST", token, TraktClient.buildSyncBody(
                        (ContentType) listener, (List) session));
                break;
            default:
                traktClient.traktApi.getClass();
                url = TraktClient.buildApiUrl("sync/history");
                TraktClient.requestJson(url, "POST", token, TraktClient.buildSyncBody(
                        (ContentType) listener, (List) session));
        }
    }
}
