/*
 * Completes the asynchronous menu refresh that FilmsResultApplyTask starts. On success it checks
 * that the playlist still fits the user and content type, then posts the built sections with the
 * item, position, start time and duration to the activity's main handler.
 */
package app.epg3;

import android.view.animation.DecelerateInterpolator;

import app.groupmenu.Playlist;
import com.albevo.wave_iptv.FilmsActivity;

import java.util.function.BiConsumer;

/**
 * Callback for the refreshed menu. When the refresh completes without error and
 * still matches the requested category, rebuilds the sections and posts them to
 * the activity's handler.
 */
public final class FilmsMenuRefreshCallback implements BiConsumer {
    public final FilmsActivity activity;
    /**
     * userId and contentType serve both as the match criteria and as values in the posted task;
     * the remaining longs are only passed through.
     */
    public final long userId;
    public final String contentType;
    public final long itemId;
    public final long position;
    public final long startTime;
    public final long duration;

    public FilmsMenuRefreshCallback(FilmsActivity activity, long userId, String contentType, long itemId, long position, long startTime, long duration) {
        this.activity = activity;
        this.userId = userId;
        this.contentType = contentType;
        this.itemId = itemId;
        this.position = position;
        this.startTime = startTime;
        this.duration = duration;
    }

    @Override // java.util.function.BiConsumer
    public final void accept(Object result, Object failure) {
        Playlist playlist = (Playlist) result;
        Throwable error = (Throwable) failure;
        DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
        // A failure, or a playlist that no longer matches, is dropped with nothing posted.
        // Sections are built on whatever thread calls accept, and only the posted task goes
        // through mainHandler.
        if (error == null) {
            long userId = this.userId;
            String contentType = this.contentType;
            if (FilmsActivity.matchesCategory(playlist, userId, contentType)) {
                FilmsActivity filmsActivity = this.activity;
                filmsActivity.mainHandler.post(new FilmsPostedResultTask(filmsActivity, filmsActivity.buildSections(playlist, contentType), contentType, userId, this.itemId, this.position, this.startTime, this.duration));
            }
        }
    }
}
