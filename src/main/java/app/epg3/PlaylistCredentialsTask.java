/*
 * Accepts the playlist stored under actionType only if its owner id equals itemId and its type is
 * "id". It then creates the client from the resolved URL and the stored username and password.
 * checkIntervalMs, restartOnPlaybackErrors, checkedAt and onError are not used here; they are
 * forwarded unchanged, alongside the client, to the posted task.
 */
package app.epg3;

import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import app.ratings.XtreamApiClient;

/**
 * Builds an XtreamApiClient off the UI thread, then always posts FilmsPostedResultTask. The client is
 * null when any check or lookup fails.
 */
public final class PlaylistCredentialsTask implements Runnable {
    public final FilmsActivity activity;
    public final long actionType;
    public final long checkIntervalMs;
    public final long checkedAt;
    public final long itemId;
    public final Runnable onError;
    public final long restartOnPlaybackErrors;

    /**
     * Parameter names do not match the fields. categoryId fills actionType, limitCached fills
     * itemId, filmDetailsViewModel fills checkIntervalMs, c2joinCount fills
     * restartOnPlaybackErrors, and a2table fills checkedAt.
     */
    public PlaylistCredentialsTask(FilmsActivity activity, long categoryId, long limitCached, long filmDetailsViewModel, long c2joinCount, long a2table, Runnable selectedLanguage) {
        this.activity = activity;
        this.actionType = categoryId;
        this.itemId = limitCached;
        this.checkIntervalMs = filmDetailsViewModel;
        this.restartOnPlaybackErrors = c2joinCount;
        this.checkedAt = a2table;
        this.onError = selectedLanguage;
    }

    @Override
    public final void run() {
        DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
        // Starts as null, so every rejected or failed lookup posts a null client.
        XtreamApiClient client = null;
        try {
            AppDatabase dbInstance = AppDatabase.getInstance(activity.getApplicationContext());
            PlaylistEntity checkIntervalMsorError = dbInstance.playlistDao().findByKey(actionType);
            // The null check comes first, so getUserOwnerId and getType are only called on a row
            // that exists.
            if (checkIntervalMsorError != null && checkIntervalMsorError.getUserOwnerId() == itemId && "id".equals(checkIntervalMsorError.getType())) {
                String urlToEdit = FilmsActivity.resolvePlaylistUrl(dbInstance, checkIntervalMsorError);
                // A null URL, username or password leaves the client null, even though the owner
                // and type checks passed.
                if (urlToEdit != null && checkIntervalMsorError.getUsername() != null && checkIntervalMsorError.getPassword() != null) {
                    client = new XtreamApiClient(urlToEdit, checkIntervalMsorError.getUsername(), checkIntervalMsorError.getPassword());
                }
            }
        } catch (Exception ignored) {
        }
        // Posted even after an exception, so FilmsPostedResultTask must handle a null client.
        activity.mainHandler.post(new FilmsPostedResultTask(activity, checkIntervalMs, restartOnPlaybackErrors, itemId, actionType, client, checkedAt, onError));
    }
}
