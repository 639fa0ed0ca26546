/*
 * Runnable that calls back into a FilmsActivity to position its list on a film and passes on the
 * next attempt number. The constructor chosen by argument order sets the mode. The order (…, int
 * attempt, long filmId) leads to scrollToItem, and (…, long filmId, int attempt) leads to
 * restoreScrollPosition.
 */
package app.epg3;

import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.FilmsActivity;

public final class DelayedFilmsTask implements Runnable {

    public final int mode;
    public final FilmsActivity activity;
    public final long playlistId;
    public final long groupId;
    public final int attempt;
    public final long filmId;

    /**
     * Mode 0 constructor: the int attempt comes before the film id.
     */
    public DelayedFilmsTask(FilmsActivity filmsActivity, long playlistId, long groupId, int attempt, long filmId) {
        this.mode = 0;
        this.activity = filmsActivity;
        this.playlistId = playlistId;
        this.groupId = groupId;
        this.attempt = attempt;
        this.filmId = filmId;
    }

    /**
     * Each run hands over attempt + 1, so a task built with attempt 2 calls the activity with 3.
     */
    @Override // java.lang.Runnable
    public final void run() {
        int attempt = this.attempt;
        switch (this.mode) {
            case 0:
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                this.activity.scrollToItem(this.playlistId, this.groupId, this.filmId, attempt + 1);
                return;
            default:
                DecelerateInterpolator decelerateInterpolator2 = FilmsActivity.DECELERATE_INTERPOLATOR;
                this.activity.restoreScrollPosition(this.playlistId, this.groupId, this.filmId, attempt + 1);
                return;
        }
    }

    /**
     * Mode 1 constructor, told apart from the first only by the film id coming before the int.
     */
    public DelayedFilmsTask(FilmsActivity filmsActivity, long playlistId, long groupId, long filmId, int attempt) {
        this.mode = 1;
        this.activity = filmsActivity;
        this.playlistId = playlistId;
        this.groupId = groupId;
        this.filmId = filmId;
        this.attempt = attempt;
    }
}
