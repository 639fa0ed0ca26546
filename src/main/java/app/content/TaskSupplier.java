/*
 * Runs one of several background lookups chosen by kind, with first and second holding the inputs
 * that each branch casts. Kind 1 looks up a trailer URL, kind 2 turns a group name into an id
 * within the active playlist, and kind 4 obtains the SessionManager during splash. Every other
 * kind checks the stored active user and playlist and replaces them when they are not usable. The
 * branches that take a span end it before opening their own, and end that one in a finally block
 * so it closes even when the work throws.
 */
package app.content;

import account.SessionManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.LruCache;

import app.ratings.FeatureFlags;
import app.ui.CacheEntry;
import app.ui.ContentType;
import app.ui.MediaItem2;
import cache.AdapterHolder;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ContentMoreInfoActivity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SplashActivity;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import nortador.Monitor;
import nortador.Span;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Supplier;

public final class TaskSupplier implements Supplier {
    /**
     * Selects the branch in get; kinds other than 1, 2 and 4 all take the session validation path,
     * so first must then be a SessionManager.
     */
    public final int kind;
    /**
     * first and second are cast per branch: activity and item, activity and group name, activity
     * and span, or manager and span.
     */
    public final Object first;
    public final Object second;

    public TaskSupplier(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 1: {
                ContentMoreInfoActivity activity = (ContentMoreInfoActivity) this.first;
                MediaItem2 item = (MediaItem2) this.second;
                String language = activity.getAppLocale().toLanguageTag();
                String id = item.tmdbId;
                ContentType type = item.type;
                String url = FeatureFlags.findTrailerUrl(id, type.getKey(), language);
                // Tries the app locale first, then en-US unless the locale tag is empty or already
                // en-US, then a lookup with a null language. For example, fr-FR with no result
                // falls to en-US, and if that is empty too, to null.
                if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(language) && !"en-US".equalsIgnoreCase(language)) {
                    url = FeatureFlags.findTrailerUrl(id, type.getKey(), "en-US");
                }
                return TextUtils.isEmpty(url) ? FeatureFlags.findTrailerUrl(id, type.getKey(), null) : url;
            }
            case 2: {
                FilmsActivity activity = (FilmsActivity) this.first;
                String groupName = (String) this.second;
                // Returns -1 when there is no active playlist, no group of that name, or any
                // exception during the lookup.
                Long groupId = -1L;
                try {
                    // The group is searched only within the session's active playlist; -1 from
                    // getActivePlaylistId skips the query.
                    long playlistId = SessionManager.getInstance(activity).getActivePlaylistId();
                    if (playlistId != -1L) {
                        GroupEntity group = AppDatabase.getInstance(activity.getApplicationContext()).groupDao()
                                .findGroupByName(playlistId, groupName);
                        if (group != null) {
                            groupId = group.getId();
                        }
                    }
                } catch (Exception e) {
                }
                return groupId;
            }
            case 4: {
                SplashActivity activity = (SplashActivity) this.first;
                Span span = (Span) this.second;
                span.end();
                Span sessionSpan = Monitor.startSpan("splash.session_manager");
                try {
                    // Stores the manager on the activity and returns it; the new span times only
                    // getInstance.
                    return activity.sessionStore = SessionManager.getInstance(activity.getApplicationContext());
                } finally {
                    sessionSpan.end();
                }
            }
            default: {
                // The session branch reads prefs and appContext straight from the manager and
                // writes its result back through setActiveUserId and setActivePlaylistId, passing
                // false as the second argument.
                SessionManager manager = (SessionManager) this.first;
                Span span = (Span) this.second;
                SharedPreferences prefs = manager.prefs;
                Context context = manager.appContext;
                // The incoming span ends before validation begins; session.validation.work times
                // the rest, including the database queries.
                span.end();
                Span workSpan = Monitor.startSpan("session.validation.work");
                try {
                    // Both ids default to -1 when the prefs hold none, and -1 means unset
                    // throughout this branch.
                    long storedUserId = SessionManager.getLongPref(-1L, prefs, "activeUserId");
                    long storedPlaylistId = SessionManager.getLongPref(-1L, prefs, "activePlaylistId");
                    long userId;
                    long playlistId;
                    boolean valid;
                    if (storedUserId != -1L && storedPlaylistId != -1L) {
                        UserEntity user = AppDatabase.getInstance(context).userDao().findById(storedUserId);
                        PlaylistEntity playlist = AppDatabase.getInstance(context).playlistDao().findByKey(storedPlaylistId);
                        // The stored pair is kept only if both rows exist and the playlist belongs
                        // to that user and is marked active; any other case drops both ids to -1.
                        if (user != null && playlist != null
                                && (playlist.getUserOwnerId() == storedUserId && playlist.isActive())) {
                            userId = storedUserId;
                            playlistId = storedPlaylistId;
                            valid = true;
                        } else {
                            if (playlist != null) {
                                playlist.getUserOwnerId();
                                playlist.isActive();
                            }
                            userId = -1L;
                            playlistId = -1L;
                            valid = false;
                        }
                    } else {
                        userId = -1L;
                        playlistId = -1L;
                        valid = false;
                    }
                    // the stored selection is not usable: try the user's active or first playlist
                    if (!valid) {
                        UserEntity user = AppDatabase.getInstance(context).userDao().findCurrentUser();
                        if (user != null) {
                            user.getName();
                            user.getUserId();
                            PlaylistDao playlistDao = AppDatabase.getInstance(context).playlistDao();
                            // A playlist found active for the current user is accepted without
                            // runWithRetry; only the first-playlist fallback goes through it.
                            PlaylistEntity playlist = playlistDao.findActiveByUser(user.getUserId());
                            if (playlist != null) {
                                userId = user.getUserId();
                                playlistId = playlist.getPlaylistId();
                                playlist.getName();
                                valid = true;
                            } else {
                                ArrayList playlists = AppDatabase.getInstance(context).playlistDao().findByUser(user.getUserId());
                                if (!playlists.isEmpty()) {
                                    PlaylistEntity firstPlaylist = (PlaylistEntity) playlists.get(0);
                                    userId = user.getUserId();
                                    long firstPlaylistId = firstPlaylist.getPlaylistId();
                                    firstPlaylist.getName();
                                    // When runWithRetry refuses, userId stays set while playlistId
                                    // goes back to -1.
                                    valid = manager.runWithRetry(userId, firstPlaylistId);
                                    playlistId = !valid ? -1L : firstPlaylistId;
                                }
                            }
                        }
                    }
                    // still nothing: take the first user that owns a playlist
                    if (!valid) {
                        ArrayList users = AppDatabase.getInstance(context).userDao().findAll();
                        if (!users.isEmpty()) {
                            int size = users.size();
                            int i = 0;
                            // Users are tried in findAll order, skipping null entries, and the
                            // loop stops at the first user whose first playlist runWithRetry
                            // accepts. If none accepts, userId keeps the last user that had
                            // playlists while playlistId is -1.
                            while (i < size) {
                                UserEntity user = (UserEntity) users.get(i);
                                i++;
                                if (user == null) {
                                    continue;
                                }
                                user.getName();
                                user.getUserId();
                                PlaylistDao playlistDao = AppDatabase.getInstance(context).playlistDao();
                                ArrayList playlists = playlistDao.findByUser(user.getUserId());
                                if (!playlists.isEmpty()) {
                                    PlaylistEntity firstPlaylist = (PlaylistEntity) playlists.get(0);
                                    userId = user.getUserId();
                                    playlistId = firstPlaylist.getPlaylistId();
                                    firstPlaylist.getName();
                                    valid = manager.runWithRetry(userId, playlistId);
                                    if (valid) {
                                        break;
                                    }
                                    playlistId = -1L;
                                }
                            }
                        }
                    }
                    // Prefs are rewritten only on a change or when nothing valid was found, in
                    // which case -1 is written. cleanUpUser runs whenever a user id is kept,
                    // even if the playlist id is -1.
                    if (userId != storedUserId || playlistId != storedPlaylistId || !valid) {
                        manager.setActiveUserId(userId, false);
                        manager.setActivePlaylistId(playlistId, false);
                        if (userId != -1L) {
                            manager.cleanUpUser(userId);
                        }
                    }
                    // Reports success only when both a user id and a playlist id were settled.
                    return userId != -1L && playlistId != -1L;
                } finally {
                    workSpan.end();
                }
            }
        }
    }
}
