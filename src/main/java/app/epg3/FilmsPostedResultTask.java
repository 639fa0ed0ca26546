/*
 * Runs, as a posted task, one of two handlers for a finished result; the constructor used sets
 * kind, and both kinds reuse the same fields with different meanings. Kind 1 (built from a
 * GroupSnapshot) passes the snapshot, string and four timing values to tryApplyResult. Kind 0
 * (built from an XtreamApiClient) stores the client as cachedCredentials and refreshes details. It
 * does so only while the request is still the latest, a session is active, and its creation time,
 * user id and playlist id still match.
 */
package app.epg3;

import android.view.animation.DecelerateInterpolator;

import app.ratings.XtreamApiClient;
import com.albevo.wave_iptv.FilmsActivity;
import app.core.TokenStateMachine;

public final class FilmsPostedResultTask implements Runnable {
    public final FilmsActivity activity;
    public final Object callback;
    public final int kind;
    public final long playlistId;
    public final Object result;
    public final long requestId;
    public final long sortKey;
    public final long sortOrder;
    public final long generation;

    public FilmsPostedResultTask(FilmsActivity filmsActivity, GroupSnapshot groupSnapshot, String str, long j, long j2, long j3, long j4, long j5) {
        this.kind = 1;
        this.activity = filmsActivity;
        this.result = groupSnapshot;
        this.callback = str;
        this.requestId = j;
        this.playlistId = j2;
        this.sortKey = j3;
        this.sortOrder = j4;
        this.generation = j5;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                FilmsActivity filmsActivity = this.activity;
                long j = this.requestId;
                long j2 = this.playlistId;
                long j3 = this.sortKey;
                long j4 = this.sortOrder;
                XtreamApiClient xtreamApiClient = (XtreamApiClient) this.result;
                long j5 = this.generation;
                Runnable runnable = (Runnable) this.callback;
                // Only the latest details request clears detailsPending; a result for an older
                // request is dropped without touching any state.
                if (j == filmsActivity.lastDetailsTime) {
                    filmsActivity.detailsPending = false;
                    if (filmsActivity.hasActiveSession()) {
                        long j6;
                        TokenStateMachine tokenStateMachine = filmsActivity.contentComparator;
                        // createdAt is read while holding the lock on the same contentComparator
                        // object.
                        synchronized (tokenStateMachine) {
                            j6 = tokenStateMachine.createdAt;
                        }
                        // Here playlistId is compared with createdAt, sortKey with the active user
                        // id and sortOrder with the active playlist id; any mismatch leaves the
                        // cached credentials unchanged.
                        if (j6 == j2 && filmsActivity.playlistSession.getActiveUserId() == j3 && filmsActivity.playlistSession.getActivePlaylistId() == j4) {
                            filmsActivity.cachedCredentials = xtreamApiClient;
                            // The generation check gates only the runnable, so refreshDetails
                            // still runs when requestCounter2 has moved on.
                            if (filmsActivity.requestCounter2.get() == j5) {
                                runnable.run();
                            }
                            filmsActivity.refreshDetails();
                        }
                    }
                }
                return;
            default:
                FilmsActivity filmsActivity2 = this.activity;
                GroupSnapshot groupSnapshot = (GroupSnapshot) this.result;
                String str = (String) this.callback;
                long j7 = this.requestId;
                long j8 = this.playlistId;
                long j9 = this.sortKey;
                long j10 = this.sortOrder;
                long j11 = this.generation;
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                // Passes false and a null callback, unlike the other arguments, which come
                // straight from the fields.
                filmsActivity2.tryApplyResult(groupSnapshot, str, j7, j8, j9, j10, false, j11, null);
                return;
        }
    }

    /**
     * The client comes after the four longs here, unlike the snapshot in the kind 1 constructor.
     */
    public FilmsPostedResultTask(FilmsActivity filmsActivity, long j, long j2, long j3, long j4, XtreamApiClient xtreamApiClient, long j5, Runnable runnable) {
        this.kind = 0;
        this.activity = filmsActivity;
        this.requestId = j;
        this.playlistId = j2;
        this.sortKey = j3;
        this.sortOrder = j4;
        this.result = xtreamApiClient;
        this.generation = j5;
        this.callback = runnable;
    }
}
