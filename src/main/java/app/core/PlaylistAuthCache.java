/*
 * Resolves playable stream URLs from Xtream playlist credentials kept in a process-wide cache
 * keyed by playlist id. resolveStreamUrl and getValid go through getOrLoad, which returns a fresh
 * entry directly. For a stale or missing entry, getOrLoad reloads synchronously off the main
 * thread; on the main thread it queues a background load and returns the old entry or an invalid
 * placeholder. Loads run one at a time on a single-thread executor, and pendingLoads keeps a
 * playlist from being queued twice. cachePlaylist fills an entry from an entity the caller already
 * holds, and the id -1 is never looked up.
 */
package app.core;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.media3.exoplayer.audio.SharedTaskRunnable;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * In-memory cache of each playlist's resolved Xtream authentication (server URL,
 * username, password), used to rebuild live stream URLs. Entries that are missing
 * or older than 30 minutes are reloaded from the database.
 */
public abstract class PlaylistAuthCache {
    /**
     * Keyed by playlist id. Entries are replaced whole with put and never modified in place here.
     */
    public static final ConcurrentHashMap<Long, ActivationResult> entries = new ConcurrentHashMap<Long, ActivationResult>();
    /**
     * Ids with a queued load. scheduleLoad sets the flag and cachePlaylist clears it.
     */
    public static final ConcurrentHashMap<Long, Boolean> pendingLoads = new ConcurrentHashMap<Long, Boolean>();
    /**
     * A single worker, so background database loads run one after another.
     */
    public static final ExecutorService loader = Executors.newSingleThreadExecutor();

    /**
     * Compared against SystemClock.elapsedRealtime, which keeps counting during sleep and ignores
     * wall-clock changes.
     */
    private static final long MAX_AGE_MS = 30L * 60 * 1000; // consider stale past 30 min

    public static String resolveChannelUrl(Context context, ChaineTVEntity channel) {
        // A null channel gives null instead of throwing.
        if (channel == null) return null;
        return resolveStreamUrl(context, channel.sourceId, channel.id, channel.streamUrl);
    }

    /**
     * Returns the stream URL to play. For a valid Xtream playlist and a positive stream id this
     * rebuilds the live URL from the cached credentials; otherwise it returns the trimmed
     * original URL.
     */
    public static String resolveStreamUrl(Context context, long sourceId, int streamId, String rawUrl) {
        // A blank or whitespace-only URL becomes null, so callers never receive an empty string.
        String original = rawUrl == null ? null : rawUrl.trim();
        if (original != null && original.isEmpty()) original = null;
        // -1 means the stream has no playlist, so its own URL is used unchanged.
        if (sourceId == -1L) return original;

        // On the main thread this can be an invalid placeholder; the original URL is then used
        // until a background load fills the cache.
        ActivationResult auth = getOrLoad(context.getApplicationContext(), sourceId);
        if (auth.isValid()) {
            // When the URL carries a different host or different credentials than the cache, a
            // reload is queued so later calls see current data. This call still rebuilds from the
            // cached values.
            if (needsCredentialRewrite(original, auth)) {
                scheduleLoad(context.getApplicationContext(), sourceId);
            }
            // buildLiveUrl returns the original URL when the stream id is not positive or a
            // credential is missing.
            return buildLiveUrl(auth, streamId, original);
        }
        return original;
    }

    /** Returns the playlist's cached auth if it is valid, otherwise null. */
    public static ActivationResult getValid(Context context, long playlistId) {
        if (playlistId == -1L) return null;
        ActivationResult auth = getOrLoad(context.getApplicationContext(), playlistId);
        if (auth.isValid()) return auth;
        return null;
    }

    /** Returns the cached auth snapshot for the playlist, scheduling (or synchronously loading off-main) a refresh as needed. */
    public static ActivationResult getOrLoad(Context context, long playlistId) {
        Long key = Long.valueOf(playlistId);
        ActivationResult snapshot = entries.get(key);
        long now = SystemClock.elapsedRealtime();

        // Example: an entry stamped at 1,000,000 ms is fresh at 2,800,000 ms (a difference of
        // exactly 1,800,000 ms) and stale one millisecond later.
        boolean stale = snapshot == null || (now - snapshot.timestamp) > MAX_AGE_MS;
        if (!stale) return snapshot;

        // The main thread must not query the database, so it queues a load and answers with what
        // it has.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            scheduleLoad(context, playlistId);
            return snapshot != null ? snapshot : new ActivationResult(playlistId, null, null, null, false);
        }

        try {
            // A successful load replaces the entry. Any Throwable, errors included, leaves the
            // cache untouched and falls back to the old entry or a placeholder.
            ActivationResult fresh = loadFromDatabase(context, playlistId);
            entries.put(key, fresh);
            return fresh;
        } catch (Throwable t) {
            return snapshot != null ? snapshot : new ActivationResult(playlistId, null, null, null, false);
        }
    }

    /**
     * Builds base/live/user/pass/id.ts, where base is normalizeServerUrl's result, with the
     * trimmed user and password URL-encoded. Example: user "a b", password p and id 42 give base +
     * "/live/a%20b/p/42.ts". A non-positive id, a missing credential or an empty base yields
     * fallbackUrl.
     */
    public static String buildLiveUrl(ActivationResult auth, int streamId, String fallbackUrl) {
        if (streamId > 0) {
            String serverUrl = auth.serverUrl;
            String username = auth.username;
            String password = auth.password;
            String rebuilt = null;
            if (PlaylistUtils.hasText(serverUrl) && PlaylistUtils.hasText(username) && PlaylistUtils.hasText(password)) {
                String base = PlaylistUtils.normalizeServerUrl(serverUrl);
                if (!TextUtils.isEmpty(base)) {
                    rebuilt = base + "/live/" + Uri.encode(username.trim()) + "/" + Uri.encode(password.trim())
                            + "/" + streamId + ".ts";
                }
            }
            if (!TextUtils.isEmpty(rebuilt)) return rebuilt;
        }
        return fallbackUrl;
    }

    /**
     * Queues at most one load per playlist, because putIfAbsent returns the existing flag when a
     * load is already pending. The task receives the application context, so no activity is held
     * by the executor.
     */
    public static void scheduleLoad(Context context, long playlistId) {
        if (playlistId == -1L) return;
        Long key = Long.valueOf(playlistId);
        if (pendingLoads.putIfAbsent(key, Boolean.TRUE) != null) return;

        final Context ctx = context.getApplicationContext();
        loader.execute(new SharedTaskRunnable(ctx, playlistId, 13));
    }

    /**
     * Decides whether a URL was built from credentials other than the cached ones. A URL that
     * starts with the cached base/live/user/pass/ prefix is current. Otherwise the user and
     * password come from the username and password query parameters, or from the two path segments
     * after a live, timeshift or stream segment. Any mismatch in authority, user or password
     * returns true.
     */
    public static boolean needsCredentialRewrite(String url, ActivationResult auth) {
        if (TextUtils.isEmpty(url) || !auth.isValid()) return false;

        String latestBase = auth.serverUrl;
        String latestUser = auth.username;
        String latestPass = auth.password;
        if (!TextUtils.isEmpty(latestBase) && !TextUtils.isEmpty(latestUser) && !TextUtils.isEmpty(latestPass)) {
            String expectedPrefix = latestBase + "/live/" + latestUser + "/" + latestPass + "/";
            // a URL already built from the cached credentials needs no check
            if (url.startsWith(expectedPrefix)) return false;
        }

        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String authority = uri.getAuthority();
            // Relative or malformed URLs cannot be compared, so they are treated as needing no
            // rewrite.
            if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(authority)) return false;

            String urlUser = trimToNull(uri.getQueryParameter("username"));
            String urlPass = trimToNull(uri.getQueryParameter("password"));

            if (TextUtils.isEmpty(urlUser) || TextUtils.isEmpty(urlPass)) {
                List<String> parts = uri.getPathSegments();
                if (parts != null) {
                    // The loop stops two short of the end, so i + 2 is always a valid index.
                    // Example: /live/u/p/1.ts gives user u and password p.
                    for (int i = 0; i < parts.size() - 2; i++) {
                        String segment = parts.get(i);
                        if ("live".equalsIgnoreCase(segment)
                                || "timeshift".equalsIgnoreCase(segment)
                                || "stream".equalsIgnoreCase(segment)) {
                            urlUser = trimToNull(parts.get(i + 1));
                            urlPass = trimToNull(parts.get(i + 2));
                            break;
                        }
                    }
                }
            }

            if (TextUtils.isEmpty(urlUser) || TextUtils.isEmpty(urlPass)) return false;

            // Only the authority (host and port) of the cached server URL is compared, not its
            // scheme or path.
            Uri latestUri = Uri.parse(latestBase);
            return !TextUtils.equals(authority, latestUri.getAuthority())
                    || !TextUtils.equals(urlUser, latestUser)
                    || !TextUtils.equals(urlPass, latestPass);
        } catch (Exception ignored) {
            // Parse failures count as needing no rewrite, so resolution continues with the cached
            // values.
            return false;
        }
    }

    public static String trimToNull(String value) {
        if (value == null) return null;
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    /** Loads the current auth snapshot for a playlist from the database. */
    public static ActivationResult loadFromDatabase(Context ctx, long playlistId) {
        // A playlist that isXtreamPlaylist rejects yields an entry marked invalid with no
        // credentials.
        PlaylistEntity playlist = AppDatabase.getInstance(ctx).playlistDao().findByKey(playlistId);
        if (!AppUtils.isXtreamPlaylist(playlist)) {
            return new ActivationResult(playlistId, null, null, null, false);
        }
        String serverUrl = trimToNull(playlist.getServerUrl());
        if (serverUrl != null) {
            while (serverUrl.endsWith("/")) {
                serverUrl = serverUrl.substring(0, serverUrl.length() - 1);
            }
        }
        String username = trimToNull(playlist.getUsername());
        String password = trimToNull(playlist.getPassword());
        // The entry is flagged true even if a credential is null; buildLiveUrl still checks each
        // credential before rebuilding.
        return new ActivationResult(playlistId, serverUrl, username, password, true);
    }

    /**
     * Caches the entry from an already-loaded playlist entity, without a database lookup.
     */
    public static void cachePlaylist(PlaylistEntity playlist) {
        if (playlist == null || playlist.getPlaylistId() == -1L) return;
        long pid = playlist.getPlaylistId();
        // Clearing the pending flag lets scheduleLoad queue a load for this id again later.
        pendingLoads.remove(Long.valueOf(pid));
        if (!AppUtils.isXtreamPlaylist(playlist)) {
            entries.put(Long.valueOf(pid), new ActivationResult(pid, null, null, null, false));
            return;
        }
        // Same normalization as loadFromDatabase, so both paths produce identical entries for the
        // same playlist.
        String serverUrl = trimToNull(playlist.getServerUrl());
        if (serverUrl != null) {
            while (serverUrl.endsWith("/")) {
                serverUrl = serverUrl.substring(0, serverUrl.length() - 1);
            }
        }
        String username = trimToNull(playlist.getUsername());
        String password = trimToNull(playlist.getPassword());
        entries.put(Long.valueOf(pid), new ActivationResult(pid, serverUrl, username, password, true));
    }

    /** Schedules a background refresh of the playlist's cached auth entry when it is missing or stale. */
    public static void prefetch(Context context, long playlistId) {
        if (playlistId == -1L) return;
        ActivationResult snapshot = entries.get(Long.valueOf(playlistId));
        long now = SystemClock.elapsedRealtime();
        // Uses the same age test as getOrLoad but never loads on the calling thread, so it can run
        // on the main thread.
        if (snapshot != null && (now - snapshot.timestamp) <= MAX_AGE_MS) return;
        scheduleLoad(context.getApplicationContext(), playlistId);
    }
}
