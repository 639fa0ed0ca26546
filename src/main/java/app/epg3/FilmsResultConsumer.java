/*
 * RxJava consumer for the results of a films load in FilmsActivity, where kind decides how the
 * value is read. Kind 0 treats it as an error and decides whether to reload. Kind 1 treats it as a
 * Boolean completion and refreshes the adapter. Any other kind treats it as an error that only
 * ends loading. Every kind compares the captured requestId with the activity's requestCounter4,
 * and the other two values with the current session, so results from a superseded load are dropped
 * or cause a reload.
 */
package app.epg3;

import android.view.animation.DecelerateInterpolator;

import account.SessionManager;
import io.reactivex.functions.Consumer;
import com.albevo.wave_iptv.FilmsActivity;

public final class FilmsResultConsumer implements Consumer {
    public final FilmsActivity activity;
    public final int kind;
    public final long playlistId;
    public final long requestId;
    public final long sortOrder;

    /**
     * Arguments arrive in the order activity, requestId, playlistId, sortOrder, then kind.
     */
    public FilmsResultConsumer(FilmsActivity filmsActivity, long j, long j2, long j3, int i) {
        this.kind = i;
        this.activity = filmsActivity;
        this.requestId = j;
        this.playlistId = j2;
        this.sortOrder = j3;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                FilmsActivity filmsActivity = this.activity;
                long j = this.requestId;
                long j2 = this.playlistId;
                long j3 = this.sortOrder;
                Throwable th = (Throwable) obj;
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                // When the activity is not resumed and focused, isActive2 is set to true. The
                // final branch reloads only when that flag is set, so the retry waits until the
                // screen is active again.
                if (!filmsActivity.isResumedAndFocused()) {
                    filmsActivity.cancelled2 = false;
                    filmsActivity.hasLoaded = false;
                    filmsActivity.isActive2 = true;
                } else if (j != filmsActivity.requestCounter4.get() || j2 != SessionManager.getInstance(filmsActivity.getApplicationContext()).getActiveUserId() || j3 != SessionManager.getInstance(filmsActivity.getApplicationContext()).getActivePlaylistId()) {
                    filmsActivity.hasLoaded = false;
                    filmsActivity.cancelled2 = false;
                    filmsActivity.isActive2 = false;
                    filmsActivity.startLoading();
                } else {
                    filmsActivity.cancelled2 = false;
                    filmsActivity.hasLoaded = false;
                    if (filmsActivity.isActive2) {
                        filmsActivity.isActive2 = false;
                        filmsActivity.startLoading();
                    }
                }
                return;
            case 1:
                FilmsActivity filmsActivity2 = this.activity;
                long j4 = this.requestId;
                long j5 = this.playlistId;
                long j6 = this.sortOrder;
                Boolean bool = (Boolean) obj;
                // Results from a stale request or session are ignored. The Boolean value itself is
                // never read, and cancelled2 comes from hasValidPlan instead.
                if (j4 == filmsActivity2.requestCounter4.get() && filmsActivity2.isCurrentUser(j5, j6)) {
                    filmsActivity2.cancelled2 = filmsActivity2.hasValidPlan();
                    filmsActivity2.loadingFlag.set(false);
                    filmsActivity2.refreshAdapter();
                    filmsActivity2.onLoadingFinished();
                    return;
                }
                return;
            default:
                FilmsActivity filmsActivity3 = this.activity;
                long j7 = this.requestId;
                long j8 = this.playlistId;
                long j9 = this.sortOrder;
                Throwable th2 = (Throwable) obj;
                // This uses the same staleness check as kind 1. A current error only clears
                // loadingFlag and ends loading, without refreshing the adapter.
                if (j7 == filmsActivity3.requestCounter4.get() && filmsActivity3.isCurrentUser(j8, j9)) {
                    filmsActivity3.loadingFlag.set(false);
                    filmsActivity3.onLoadingFinished();
                    return;
                }
                return;
        }
    }
}
