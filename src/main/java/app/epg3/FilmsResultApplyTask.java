/*
 * Runs once a films result has loaded. It reports the sync result for the user and profile, tries
 * to apply the result, and records certain playlists for the active user. It then chains an
 * asynchronous menu refresh whose callback posts rebuilt sections. The refresh depends on the
 * value tryApplyResult returns, so the apply step has to come before it.
 */
package app.epg3;

import android.view.animation.DecelerateInterpolator;

import account.SessionManager;
import app.core.AppUtils;
import app.groupmenu.GroupMenuCache;
import app.groupmenu.MenuSnapshot;
import app.groupmenu.Playlist;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.List;

/**
 * Applies a loaded films result, records the matching playlists for the active user
 * and, once the result was applied, requests a refreshed menu.
 */
public final class FilmsResultApplyTask implements Runnable {
    public final FilmsActivity activity;
    public final long userId;
    public final long profileId;
    public final GroupSnapshot film;
    public final String contentType;
    public final long itemId;
    public final long position;
    public final long startTime;
    public final boolean autoPlay;
    public final long duration;
    public final ActivityTask callback;
    public final Playlist playlist;
    public final GroupMenuCache repository;

    public FilmsResultApplyTask(FilmsActivity activity, long userId, long profileId, GroupSnapshot film,
                  String contentType, long itemId, long position, long startTime,
                  boolean autoPlay, long duration, ActivityTask callback, Playlist playlist,
                  GroupMenuCache repository) {
        this.activity = activity;
        this.userId = userId;
        this.profileId = profileId;
        this.film = film;
        this.contentType = contentType;
        this.itemId = itemId;
        this.position = position;
        this.startTime = startTime;
        this.autoPlay = autoPlay;
        this.duration = duration;
        this.callback = callback;
        this.playlist = playlist;
        this.repository = repository;
    }

    @Override
    public void run() {
        DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
        // handleSyncResult is called with true before anything else, whatever tryApplyResult
        // returns next.
        activity.handleSyncResult(userId, profileId, true);

        boolean cacheApplied = activity.tryApplyResult(film, contentType, userId, itemId,
                position, startTime, autoPlay, duration, callback);

        // Uses the activity's own session when set, otherwise the shared instance. Tracking only
        // happens while the activity is alive and the session's active user is still userId, so a
        // result for a user who was switched away is not recorded.
        SessionManager session = activity.playlistSession;
        if (session == null) {
            session = SessionManager.getInstance(activity.getApplicationContext());
        }
        boolean shouldTrack = !activity.isFinishing() && !activity.isDestroyed()
                && session.getActiveUserId() == userId;
        if (shouldTrack) {
            // Any letter case of "series" gives "SERIE"; every other content type, null included,
            // gives "VOD".
            String contentLabel = "series".equalsIgnoreCase(contentType) ? "SERIE" : "VOD";
            // Null items are skipped, and only copies that pass the stalker playlist check are
            // tracked, one trackSeriesLoad call each with the copy's playlist id.
            for (MenuSnapshot item : playlist.items) {
                if (item == null) continue;
                PlaylistEntity copy = MenuSnapshot.copyPlaylist(item.playlist);
                if (!AppUtils.isStalkerPlaylist(copy)) continue;
                activity.trackSeriesLoad(userId, copy.getPlaylistId(), contentLabel);
            }
        }

        // Ask for a refreshed menu only when the result was applied and the playlist is visible
        if (cacheApplied && !playlist.hidden) {
            // whenComplete passes both the result and any error to the callback, which drops
            // failures itself.
            repository.getRefreshedMenuAsync(userId, contentType).whenComplete(
                    new FilmsMenuRefreshCallback(activity, userId, contentType,
                            itemId, position, startTime, duration));
        }
    }
}
