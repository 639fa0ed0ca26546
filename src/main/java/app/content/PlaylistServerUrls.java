/*
 * Stores each playlist's alternative server URLs and matches incoming stream URLs back to a
 * playlist. loadSnapshot builds a static snapshot inside a transaction: the playlists, plus maps
 * keyed by playlist id. It caches that snapshot per database, and a generation counter makes a
 * build that overlaps an invalidation start over. The resolve methods read only that snapshot.
 * They match the URL's host, port and path prefix and look for the playlist's credentials in the
 * URL's path or query, then derive a base URL. Write methods run their transaction task under
 * writeLock. Afterwards they prune the in-memory preferred-URL map and invalidate the snapshot.
 */
package app.content;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.dao.PlaylistServerUrlDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.PlaylistServerUrlEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.callbacks2.DispatchRunnable;
import app.ui.PlaylistSyncTask;
import androidx.media3.common.video.TaskRunnable;
import app.core.AppUtils;
import app.core.PlaylistAuthCache;
import app.core.PlaylistUtils;
import wave.epg.EpgRoomDao;

public final class PlaylistServerUrls {

    /**
     * The snapshot built for cachedDatabase; null forces the next loadSnapshot to rebuild it.
     */
    public static volatile EpgRoomDao cachedSnapshot;
    /**
     * The database that the cached snapshot and tableObserver belong to; pointing at another
     * instance discards the snapshot.
     */
    public static AppDatabase cachedDatabase;
    public static TableObserver tableObserver;
    /**
     * Incremented on each invalidation. loadSnapshot stores a freshly built snapshot only if this
     * value is unchanged since the build started, so a build that overlapped an invalidation is
     * thrown away and redone.
     */
    public static long generation;
    /**
     * Guards cachedDatabase, cachedSnapshot, tableObserver and generation together.
     */
    public static final Object cacheLock = new Object();
    /**
     * Serialises the write transactions of all instances together with the PlaylistAuthCache
     * update that follows each one.
     */
    public static final Object writeLock = new Object();
    /**
     * Maps a playlist id (Long) to its normalized preferred server URL. getPreferredUrl and
     * buildUrlList consult it before the playlist's own serverUrl.
     */
    public static final ConcurrentHashMap preferredUrls = new ConcurrentHashMap();
    /**
     * A single worker thread, so tasks queued by savePreferredUrlAsync run one at a time in
     * submission order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public final AppDatabase database;
    public final PlaylistDao playlistDao;
    public final PlaylistServerUrlDao serverUrlDao;

    public PlaylistServerUrls(Context context) {
        // Falls back to the given context when getApplicationContext returns null.
        this(AppDatabase.getInstance(context.getApplicationContext() != null ? context.getApplicationContext() : context));
    }

    public PlaylistServerUrls(AppDatabase database) {
        this.database = database;
        this.playlistDao = database.playlistDao();
        this.serverUrlDao = database.playlistServerUrlDao();
    }

    public static void setDatabase(AppDatabase database) {
        synchronized (cacheLock) {
            AppDatabase cached = cachedDatabase;
            // Acts only when the database instance changes or no observer is registered yet;
            // otherwise repeated calls do nothing.
            if (cached != database || tableObserver == null) {
                if (cached != null && tableObserver != null) {
                    try {
                        // A failure to detach from the old tracker is ignored, so the switch to
                        // the new database still completes.
                        cached.getInvalidationTracker().removeObserver(tableObserver);
                    } catch (RuntimeException ignored) {
                    }
                }
                cachedDatabase = database;
                // A snapshot read from the previous database cannot describe the new one, so it is
                // dropped and the generation advanced.
                cachedSnapshot = null;
                generation++;
                tableObserver = new TableObserver(new String[]{"playlist_server_urls"}, database);
                database.getInvalidationTracker().addObserver(tableObserver);
            }
        }
    }

    public static void invalidateSnapshot(AppDatabase database) {
        synchronized (cacheLock) {
            // Calls made for a database other than the cached one are ignored.
            if (cachedDatabase == database) {
                cachedSnapshot = null;
                generation++;
            }
        }
    }

    public final void savePreferredUrlAsync(long playlistId, String selectedUrl) {
        // Non-positive ids, empty URLs and URLs that normalizeServerUrl rejects are dropped
        // silently.
        if (playlistId <= 0L || TextUtils.isEmpty(selectedUrl)) {
            return;
        }
        String normalizedUrl = PlaylistUtils.normalizeServerUrl(selectedUrl);
        if (normalizedUrl == null) {
            return;
        }
        // The in-memory preference takes effect immediately, before the queued task runs; note
        // that the task receives the raw selectedUrl, not the normalized form.
        preferredUrls.put(playlistId, normalizedUrl);
        invalidateSnapshot(database);
        executor.execute(new TaskRunnable(this, playlistId, selectedUrl, 6));
    }

    /**
     * Picks the one playlist whose stored credentials appear in the URL, favouring one whose
     * server also matches. It returns null for a non-http(s) URL, when no credentials match, or
     * when two playlists tie at the best score.
     */
    public final PlaylistData resolveByUrl(String inputUrl) {
        Uri inputUri = parseHttpUri(inputUrl);
        if (inputUri == null) {
            return null;
        }
        EpgRoomDao snapshot = loadSnapshot();
        PlaylistEntity bestPlaylist = null;
        int bestScore = 0;
        boolean duplicateMatch = false;

        for (PlaylistEntity playlist : (List<PlaylistEntity>) snapshot.primary) {
            List servers = (List) ((Map) snapshot.secondary).get(playlist.getPlaylistId());
            // Playlists without server-list entries are skipped entirely, even if their own
            // serverUrl would match.
            if (servers.isEmpty()) {
                continue;
            }
            boolean credentialsMatch = matchesCredentials(inputUri, playlist);
            boolean serverMatch = false;
            for (Object serverUrl : servers) {
                if (matchesUrl(inputUri, (String) serverUrl)) {
                    serverMatch = true;
                    break;
                }
            }
            // The playlist's main serverUrl counts as a fallback server.
            if (!serverMatch && matchesUrl(inputUri, playlist.getServerUrl())) {
                serverMatch = true;
            }
            // 4: credentials and server match, 3: credentials only, 0: no credentials match
            int score = credentialsMatch && serverMatch
                    ? 4
                    : credentialsMatch
                    ? 3
                    : 0;
            // A strictly higher score replaces the leader and clears any tie; an equal nonzero
            // score flags a tie. For example, two playlists both at 4 give null, while 4 and 3
            // give the 4 regardless of list order.
            if (score > bestScore) {
                bestScore = score;
                bestPlaylist = playlist;
                duplicateMatch = false;
            } else if (score > 0 && score == bestScore) {
                duplicateMatch = true;
            }
        }

        // Scores are only 0, 3 or 4, so bestScore >= 3 means at least one playlist's credentials
        // matched.
        return bestPlaylist != null && bestScore >= 3 && !duplicateMatch
                ? new PlaylistData(
                        bestPlaylist.getPlaylistId(),
                        extractBaseUrl(inputUri, bestPlaylist, (List) ((Map) snapshot.secondary).get(bestPlaylist.getPlaylistId())),
                        (List) ((Map) snapshot.tertiary).get(bestPlaylist.getPlaylistId())
                )
                : null;
    }

    /**
     * Unlike resolveByUrl, the credentials are supplied separately and the URL must match a
     * server. Blank values trim to null, which makes the result null.
     */
    public final PlaylistData resolveByCredentials(String inputUrl, String username, String password) {
        Uri inputUri = parseHttpUri(inputUrl);
        String normalizedUsername = trimOrNull(username);
        String normalizedPassword = trimOrNull(password);
        if (inputUri == null || normalizedUsername == null || normalizedPassword == null) {
            return null;
        }
        EpgRoomDao snapshot = loadSnapshot();
        PlaylistEntity match = null;
        for (PlaylistEntity playlist : (List<PlaylistEntity>) snapshot.primary) {
            // Both values are compared after trimming, so " bob " in the playlist matches "bob".
            if (!TextUtils.equals(normalizedUsername, trimOrNull(playlist.getUsername()))
                    || !TextUtils.equals(normalizedPassword, trimOrNull(playlist.getPassword()))) {
                continue;
            }
            // The main serverUrl is tried first; the server list is scanned only when it does not
            // match.
            if (!matchesUrl(inputUri, playlist.getServerUrl())) {
                boolean serverUrlMatch = false;
                Object playlistId = playlist.getPlaylistId();
                for (Object serverUrl : (List) ((Map) snapshot.secondary).get(playlistId)) {
                    if (matchesUrl(inputUri, (String) serverUrl)) {
                        serverUrlMatch = true;
                        break;
                    }
                }
                if (!serverUrlMatch) {
                    continue;
                }
            }
            // A second qualifying playlist with a different id makes the answer ambiguous, so null
            // is returned at once instead of picking one.
            if (match != null && match.getPlaylistId() != playlist.getPlaylistId()) {
                return null;
            }
            match = playlist;
        }
        if (match == null) {
            return null;
        }
        return new PlaylistData(match.getPlaylistId(), extractBaseUrl(inputUri, match, (List) ((Map) snapshot.secondary).get(match.getPlaylistId())), (List) ((Map) snapshot.tertiary).get(match.getPlaylistId()));
    }

    /**
     * Resolves against a known playlist. It succeeds when the URL matches one of its servers or
     * carries its credentials, and both per-playlist lists in the snapshot are non-empty.
     */
    public final PlaylistData resolveForPlaylist(long playlistId, String inputUrl) {
        if (playlistId <= 0L) {
            return null;
        }
        Uri inputUri = parseHttpUri(inputUrl);
        if (inputUri == null) {
            return null;
        }
        EpgRoomDao snapshot = loadSnapshot();
        PlaylistEntity playlist = null;
        for (PlaylistEntity item : (List<PlaylistEntity>) snapshot.primary) {
            if (item.getPlaylistId() == playlistId) {
                playlist = item;
                break;
            }
        }
        if (playlist == null) {
            return null;
        }
        Object playlistIdKey = playlistId;
        List servers = (List) ((Map) snapshot.secondary).get(playlistIdKey);
        List urls = (List) ((Map) snapshot.tertiary).get(playlistIdKey);
        // The absent-list case is checked here, so a playlist missing from either map yields null
        // rather than a failure.
        if (servers == null || servers.isEmpty() || urls == null || urls.isEmpty()) {
            return null;
        }
        boolean urlMatch = matchesUrl(inputUri, playlist.getServerUrl());
        if (!urlMatch) {
            for (Object serverUrl : servers) {
                if (matchesUrl(inputUri, (String) serverUrl)) {
                    urlMatch = true;
                    break;
                }
            }
        }
        // A URL that matches no server is still accepted when the playlist's credentials appear in
        // its path or query.
        if (!urlMatch && !matchesCredentials(inputUri, playlist)) {
            return null;
        }
        String baseUrl = extractBaseUrl(inputUri, playlist, servers);
        // extractBaseUrl can still fail, for example with credentials only in an unrecognised
        // form, and then no PlaylistData is produced.
        return baseUrl == null ? null : new PlaylistData(playlistId, baseUrl, urls);
    }

    /**
     * Reads the DAO directly rather than the snapshot. Order of choice: the in-memory preference
     * if still listed, then the playlist's normalized serverUrl if listed, then the first stored
     * URL, and null when there are none.
     */
    public final String getPreferredUrl(long playlistId) {
        PlaylistEntity playlist = playlistDao.findByKey(playlistId);
        if (playlist == null || !AppUtils.isXtreamPlaylist(playlist)) {
            return null;
        }
        List<String> urls = getServerUrls(playlistId);
        // findEquivalentUrl returns the list's own spelling, so an equivalent preference is
        // reported as stored.
        String preferredUrl = findEquivalentUrl((String) preferredUrls.get(playlistId), urls);
        if (preferredUrl != null) {
            return preferredUrl;
        }
        String normalizedServerUrl = PlaylistUtils.normalizeServerUrl(playlist.getServerUrl());
        return normalizedServerUrl != null && findEquivalentUrl(normalizedServerUrl, urls) != null
                ? normalizedServerUrl
                : urls.isEmpty() ? null : urls.get(0);
    }

    /**
     * Returns an empty list for unknown or non-Xtream playlists. Stored rows are normalized and
     * deduplicated, and when there are none the normalized main serverUrl is the only entry.
     */
    public final List<String> getServerUrls(long playlistId) {
        PlaylistEntity playlist = playlistDao.findByKey(playlistId);
        if (playlist == null || !AppUtils.isXtreamPlaylist(playlist)) {
            return Collections.emptyList();
        }
        List urls = toUrlStrings(serverUrlDao.findByPlaylist(playlistId));
        if (!urls.isEmpty()) {
            return urls;
        }
        String normalizedUrl = PlaylistUtils.normalizeServerUrl(playlist.getServerUrl());
        return normalizedUrl == null ? Collections.emptyList() : Collections.singletonList(normalizedUrl);
    }

    public final List<String> getOrderedUrls(long playlistId) {
        PlaylistEntity playlist = playlistDao.findByKey(playlistId);
        if (playlist == null || !AppUtils.isXtreamPlaylist(playlist)) {
            return Collections.emptyList();
        }
        List<String> urls = getServerUrls(playlistId);
        // Puts the preferred URL first. For example, [a, b, c] with preference b becomes [b, a,
        // c].
        return urls.isEmpty() ? urls : buildUrlList(playlist, urls);
    }

    public final EpgRoomDao loadSnapshot() {
        while (true) {
            long readGeneration;
            synchronized (cacheLock) {
                // The lock is reentrant, so setDatabase can take cacheLock again while this block
                // holds it.
                if (cachedDatabase != database || tableObserver == null) {
                    setDatabase(database);
                }
                if (cachedSnapshot != null) {
                    return cachedSnapshot;
                }
                // Records the generation the upcoming build is based on.
                readGeneration = generation;
            }
            // starts as an empty snapshot in case the transaction fills nothing
            EpgRoomDao[] holder = {new EpgRoomDao(Collections.EMPTY_LIST, Collections.EMPTY_MAP, Collections.EMPTY_MAP, 4)};
            // cacheLock is not held during the transaction, so invalidations can run concurrently
            // and are detected by the generation check below.
            database.runInTransaction(new DispatchRunnable(this, holder, 19));
            EpgRoomDao snapshot = holder[0];
            synchronized (cacheLock) {
                // If the generation moved or the database changed during the build, the result may
                // miss a write, so it is discarded and the loop builds again.
                if (cachedDatabase == database && generation == readGeneration) {
                    cachedSnapshot = snapshot;
                    return snapshot;
                }
            }
        }
    }

    /**
     * Seeds the server list with the playlist's normalized serverUrl at position 1, but only for a
     * positive-id Xtream playlist whose list is currently empty.
     */
    public final void ensureServerUrlStored(PlaylistEntity playlist) {
        if (playlist.getPlaylistId() <= 0L || !AppUtils.isXtreamPlaylist(playlist)) {
            return;
        }
        if (serverUrlDao.countByPlaylist(playlist.getPlaylistId()) > 0) {
            return;
        }
        String normalizedUrl = PlaylistUtils.normalizeServerUrl(playlist.getServerUrl());
        if (normalizedUrl == null) {
            return;
        }
        try {
            serverUrlDao.saveAll2(Collections.singletonList(new PlaylistServerUrlEntity(playlist.getPlaylistId(), 1, normalizedUrl)));
            invalidateSnapshot(database);
        } catch (RuntimeException e) {
            // A failed insert is tolerated when rows exist afterwards; the exception is rethrown
            // only if the list is still empty.
            if (serverUrlDao.countByPlaylist(playlist.getPlaylistId()) == 0) {
                throw e;
            }
        }
    }

    /**
     * Throws LoadException(5) for a non-positive id, codes 1 to 4 from validateUrls, or the code
     * the transaction reports. Returns the missing flag set by the transaction task.
     */
    public final boolean replaceServerUrls(long playlistId, ArrayList<String> inputUrls) throws LoadException {
        if (playlistId <= 0L) {
            throw new LoadException(5);
        }
        List urls = validateUrls(inputUrls);
        boolean[] changed = new boolean[1];
        boolean[] currentWasMissing = new boolean[1];
        // The task reports back through these one-element arrays: whether anything changed, the
        // missing flag, the playlist to re-cache, and a failure code where 0 means success.
        PlaylistEntity[] invalidationTarget = new PlaylistEntity[1];
        int[] failureCode = new int[1];
        // The snapshot is invalidated both before the transaction and again after it when anything
        // changed.
        invalidateSnapshot(database);
        synchronized (writeLock) {
            database.runInTransaction(new PlaylistSyncTask(
                    this,
                    playlistId,
                    failureCode,
                    urls,
                    currentWasMissing,
                    invalidationTarget,
                    changed
            ));
            // Re-caching inside writeLock keeps PlaylistAuthCache updates in the same order as the
            // writes.
            if (invalidationTarget[0] != null) {
                PlaylistAuthCache.cachePlaylist(invalidationTarget[0]);
            }
        }
        if (failureCode[0] != 0) {
            // Thrown only after writeLock is released and after any re-cache.
            throw new LoadException(failureCode[0]);
        }
        if (changed[0]) {
            // Drops or re-spells the in-memory preference so it always names one of the newly
            // stored URLs.
            updatePreferredUrl(playlistId, urls);
            invalidateSnapshot(database);
        }
        return currentWasMissing[0];
    }

    /** Saves the playlist row only; its server URLs and preferred URL stay as they are. */
    public final void updatePlaylist(PlaylistEntity playlist) {
        playlistDao.savePlaylist(playlist);
    }

    /**
     * Saves the playlist and, for Xtream playlists, its validated URL list in one transaction.
     * Returns whether anything changed; throws LoadException(1) for an empty Xtream list and
     * LoadException(5) when the task reports failure.
     */
    public final boolean updatePlaylistUrls(
            PlaylistEntity playlist,
            List<String> inputUrls,
            String selectedUrl,
            boolean setContentViewById,
            boolean resetWatchList,
            boolean compatibilityMode,
            long authUserId,
            String deviceId) throws LoadException {
        boolean xtream = AppUtils.isXtreamPlaylist(playlist);
        // Non-Xtream playlists skip validation and carry an empty list, so wantedUrl stays null
        // for them.
        List<String> urls = xtream ? validateUrls(inputUrls) : Collections.emptyList();
        if (xtream && urls.isEmpty()) {
            throw new LoadException(1);
        }
        String wantedUrl = null;
        if (xtream) {
            String normalizedSelectedUrl = PlaylistUtils.normalizeServerUrl(selectedUrl);
            String normalizedCurrentUrl = PlaylistUtils.normalizeServerUrl(playlist.getServerUrl());
            // Prefers the selected URL if it is in the new list, then the current serverUrl, then
            // the first entry. For example, urls [a, b] with selected c and current b gives b,
            // using the list's spelling.
            wantedUrl = normalizedSelectedUrl != null && findEquivalentUrl(normalizedSelectedUrl, urls) != null
                    ? findEquivalentUrl(normalizedSelectedUrl, urls)
                    : normalizedCurrentUrl != null && findEquivalentUrl(normalizedCurrentUrl, urls) != null
                    ? findEquivalentUrl(normalizedCurrentUrl, urls)
                    : urls.get(0);
        }
        boolean[] changed = new boolean[1];
        boolean[] failed = new boolean[1];
        invalidateSnapshot(database);
        synchronized (writeLock) {
            database.runInTransaction(new PlaylistSaveTask(
                    this,
                    playlist,
                    failed,
                    compatibilityMode,
                    deviceId,
                    authUserId,
                    xtream,
                    wantedUrl,
                    urls,
                    setContentViewById,
                    resetWatchList,
                    changed
            ));
            if (changed[0]) {
                // Only a changed playlist is pushed to PlaylistAuthCache.
                PlaylistAuthCache.cachePlaylist(playlist);
            }
        }
        if (failed[0]) {
            throw new LoadException(5);
        }
        if (changed[0]) {
            if (xtream) {
                updatePreferredUrl(playlist.getPlaylistId(), urls);
            } else {
                // Non-Xtream playlists have no server list, so any preference for them is removed.
                preferredUrls.remove(playlist.getPlaylistId());
            }
            invalidateSnapshot(database);
        }
        return changed[0];
    }

    public final void setPreferredUrl(long playlistId, String selectedUrl) {
        String normalizedUrl = PlaylistUtils.normalizeServerUrl(selectedUrl);
        // Unnormalizable URLs are ignored before anything is stored.
        if (normalizedUrl == null) {
            return;
        }
        // The preference is recorded and the snapshot invalidated before the transaction, so
        // readers see it immediately.
        preferredUrls.put(playlistId, normalizedUrl);
        invalidateSnapshot(database);
        boolean[] changed = new boolean[1];
        PlaylistEntity[] invalidationTarget = new PlaylistEntity[1];
        synchronized (writeLock) {
            database.runInTransaction(new DispatchTask(this, playlistId, normalizedUrl, changed, invalidationTarget, 0));
            if (invalidationTarget[0] != null) {
                PlaylistAuthCache.cachePlaylist(invalidationTarget[0]);
            }
        }
        if (invalidationTarget[0] == null) {
            // Runs only when the task produced no playlist to re-cache; computeIfPresent leaves
            // the map untouched if the id has no entry by then.
            preferredUrls.computeIfPresent(playlistId, new StringPairFunction(normalizedUrl));
        }
        if (changed[0]) {
            invalidateSnapshot(database);
        }
    }

    /**
     * Keeps the in-memory preference only if an equivalent URL is in validUrls, storing that
     * entry's spelling; otherwise the preference is removed.
     */
    public static void updatePreferredUrl(long playlistId, List<String> validUrls) {
        Object key = playlistId;
        ConcurrentHashMap map = preferredUrls;
        String bestMatch = findEquivalentUrl((String) map.get(key), validUrls);
        if (bestMatch == null) {
            map.remove(playlistId);
            return;
        }
        map.put(playlistId, bestMatch);
    }

    /**
     * Throws LoadException 1 for null or empty input, 2 for more than 4 URLs, 3 for a URL that
     * cannot be normalized, and 4 for two inputs with the same canonical form. Otherwise it
     * returns the normalized URLs in input order as an unmodifiable list.
     */
    public static List<String> validateUrls(List<String> inputUrls) throws LoadException {
        if (inputUrls == null || inputUrls.isEmpty()) {
            throw new LoadException(1);
        }
        if (inputUrls.size() > 4) {
            throw new LoadException(2);
        }

        LinkedHashMap unique = new LinkedHashMap();
        for (String inputUrl : inputUrls) {
            String normalizedUrl = PlaylistUtils.normalizeServerUrl(inputUrl);
            if (normalizedUrl == null) {
                throw new LoadException(3);
            }
            String canonical = PlaylistUtils.canonicalUrl(normalizedUrl);
            if (unique.put(canonical, normalizedUrl) != null) {
                throw new LoadException(4);
            }
        }
        return Collections.unmodifiableList(new ArrayList(unique.values()));
    }

    /**
     * The preferred URL, or failing that the playlist's own serverUrl, goes first if an equivalent
     * is in urls. The rest follow in list order.
     */
    public static List<String> buildUrlList(PlaylistEntity playlist, List<String> urls) {
        String preferredUrl = findEquivalentUrl((String) preferredUrls.get(playlist.getPlaylistId()), urls);
        if (preferredUrl == null) {
            preferredUrl = PlaylistUtils.normalizeServerUrl(playlist.getServerUrl());
        }

        LinkedHashMap ordered = new LinkedHashMap();
        if (preferredUrl != null && findEquivalentUrl(preferredUrl, urls) != null) {
            ordered.put(PlaylistUtils.canonicalUrl(preferredUrl), preferredUrl);
        }
        for (String url : urls) {
            // Re-putting the preferred key keeps its first position and overwrites its value with
            // the list's spelling, so no URL appears twice.
            ordered.put(PlaylistUtils.canonicalUrl(url), url);
        }
        return Collections.unmodifiableList(new ArrayList(ordered.values()));
    }

    /**
     * Returns the list's own form of the first entry that isSameUrl accepts; a null target returns
     * null without scanning.
     */
    public static String findEquivalentUrl(String targetUrl, List<String> urls) {
        if (targetUrl == null) {
            return null;
        }
        for (String url : urls) {
            if (PlaylistUtils.isSameUrl(url, targetUrl)) {
                return url;
            }
        }
        return null;
    }

    /**
     * Tries the stored server URLs, then the playlist's serverUrl, and returns the first one that
     * matches. Otherwise it rebuilds a base from the input's scheme and authority and a path
     * prefix found before credentials in the path or query.
     */
    public static String extractBaseUrl(Uri inputUri, PlaylistEntity playlist, List<String> urls) {
        for (String url : urls) {
            if (matchesUrl(inputUri, url)) {
                return PlaylistUtils.normalizeServerUrl(url);
            }
        }
        if (matchesUrl(inputUri, playlist.getServerUrl())) {
            return PlaylistUtils.normalizeServerUrl(playlist.getServerUrl());
        }

        String username = trimOrNull(playlist.getUsername());
        String password = trimOrNull(playlist.getPassword());
        String authority = inputUri.getEncodedAuthority();
        // Without both credentials and an authority no base can be rebuilt.
        if (username == null || password == null || TextUtils.isEmpty(authority)) {
            return null;
        }

        String basePath = null;
        String encodedPath = inputUri.getEncodedPath();
        if (!TextUtils.isEmpty(encodedPath)) {
            // The limit of -1 keeps trailing empty strings. Index 0 is the empty text before the
            // leading slash, so the scan starts at 1.
            String[] segments = encodedPath.split("/", -1);
            for (int i = 1; i + 1 < segments.length; i++) {
                if (!username.equals(Uri.decode(segments[i]))
                        || !password.equals(Uri.decode(segments[i + 1]))) {
                    continue;
                }

                int credentialsIndex = i;
                // A stream-type segment just before the credentials is excluded from the base. For
                // /base/live/bob/pw/1.ts, i is 3, credentialsIndex becomes 2, and the base is
                // /base.
                if (credentialsIndex > 1) {
                    String beforeCredentials = Uri.decode(segments[credentialsIndex - 1]);
                    if ("live".equalsIgnoreCase(beforeCredentials)
                            || "movie".equalsIgnoreCase(beforeCredentials)
                            || "series".equalsIgnoreCase(beforeCredentials)
                            || "timeshift".equalsIgnoreCase(beforeCredentials)
                            || "stream".equalsIgnoreCase(beforeCredentials)) {
                        credentialsIndex--;
                    }
                }

                // Credentials at the root, as in /bob/pw/1.ts or /live/bob/pw/1.ts, give an empty
                // base path.
                if (credentialsIndex <= 1) {
                    basePath = "";
                    break;
                }

                StringBuilder pathBuilder = new StringBuilder();
                for (int j = 1; j < credentialsIndex; j++) {
                    // Empty segments from doubled slashes are skipped so the rebuilt path has
                    // none.
                    if (!segments[j].isEmpty()) {
                        pathBuilder.append('/').append(segments[j]);
                    }
                }
                basePath = pathBuilder.toString();
                break;
            }
        }

        // Falls back to username and password query parameters only when the path held no
        // credential pair.
        if (basePath == null
                && username.equals(trimOrNull(inputUri.getQueryParameter("username")))
                && password.equals(trimOrNull(inputUri.getQueryParameter("password")))) {
            if (TextUtils.isEmpty(encodedPath) || "/".equals(encodedPath)) {
                basePath = "";
            } else {
                String normalizedPath = encodedPath.toLowerCase(Locale.US);
                // Checked before the plain /timeshift.php suffix, which it also ends with; 24 is
                // the length of "/streaming/timeshift.php".
                if (normalizedPath.endsWith("/streaming/timeshift.php")) {
                    basePath = kotlin.collections.unsigned.CommonHelpers.substringDroppingLast(24, 0, encodedPath);
                } else if (normalizedPath.endsWith("/player_api.php")
                        || normalizedPath.endsWith("/get.php")
                        || normalizedPath.endsWith("/xmltv.php")
                        || normalizedPath.endsWith("/timeshift.php")) {
                    // Drops the script name. For example, /panel/player_api.php gives /panel and
                    // /get.php gives an empty base.
                    int lastSlash = encodedPath.lastIndexOf('/');
                    basePath = lastSlash > 0 ? encodedPath.substring(0, lastSlash) : "";
                } else {
                    // Any other path is kept whole as the base.
                    basePath = encodedPath;
                }
            }
        }

        if (basePath == null) {
            return null;
        }

        // The input's query and fragment are not carried over; only scheme, authority and the
        // derived path are used.
        Uri.Builder builder = new Uri.Builder()
                .scheme(inputUri.getScheme())
                .encodedAuthority(authority);
        if (!basePath.isEmpty()) {
            builder.encodedPath(basePath);
        }
        return PlaylistUtils.normalizeServerUrl(builder.build().toString());
    }

    /**
     * Matches when the trimmed query parameters equal the stored credentials, or when the two
     * appear as adjacent path segments. Path segments are compared untrimmed.
     */
    public static boolean matchesCredentials(Uri inputUri, PlaylistEntity playlist) {
        String username = trimOrNull(playlist.getUsername());
        String password = trimOrNull(playlist.getPassword());
        if (username == null || password == null) {
            return false;
        }

        if (username.equals(trimOrNull(inputUri.getQueryParameter("username")))
                && password.equals(trimOrNull(inputUri.getQueryParameter("password")))) {
            return true;
        }

        List segments = inputUri.getPathSegments();
        for (int i = 0; i + 1 < segments.size(); i++) {
            if (username.equals(segments.get(i)) && password.equals(segments.get(i + 1))) {
                return true;
            }
        }
        return false;
    }

    public static boolean matchesUrl(Uri inputUri, String targetUrl) {
        Uri targetUri = parseHttpUri(targetUrl);
        if (targetUri == null) {
            return false;
        }

        String inputHost = inputUri.getHost();
        String targetHost = targetUri.getHost();
        if (!TextUtils.equals(inputHost != null ? inputHost.toLowerCase(Locale.US) : null,
                targetHost != null ? targetHost.toLowerCase(Locale.US) : null)) {
            return false;
        }

        int inputPort = inputUri.getPort() > 0
                ? inputUri.getPort()
                : "https".equalsIgnoreCase(inputUri.getScheme()) ? 443 : 80;
        int targetPort = targetUri.getPort() > 0
                ? targetUri.getPort()
                : "https".equalsIgnoreCase(targetUri.getScheme()) ? 443 : 80;
        if (inputPort != targetPort) {
            return false;
        }

        String targetPath = targetUri.getEncodedPath();
        // A target without a path matches any path on the same host and port.
        if (TextUtils.isEmpty(targetPath) || "/".equals(targetPath)) {
            return true;
        }
        String inputPath = inputUri.getEncodedPath();
        // The prefix must end at a segment boundary, so target /p matches /p and /p/x but not /pq.
        return inputPath != null && (inputPath.equals(targetPath) || inputPath.startsWith(targetPath + "/"));
    }

    /**
     * Returns null for empty input, parse errors, schemes other than http or https in any case,
     * and URIs without a host. The input is trimmed before parsing.
     */
    public static Uri parseHttpUri(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url.trim());
                String scheme = uri.getScheme();
                scheme = scheme != null ? scheme.toLowerCase(Locale.US) : null;
                if (("http".equals(scheme) || "https".equals(scheme)) && !TextUtils.isEmpty(uri.getHost())) {
                    return uri;
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    public static String trimOrNull(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    /**
     * Null entities and unnormalizable URLs are skipped. Duplicates by canonical form keep the
     * first position and the last spelling.
     */
    public static List toUrlStrings(List entities) {
        if (entities == null || entities.isEmpty()) {
            return Collections.emptyList();
        }
        LinkedHashMap unique = new LinkedHashMap();
        for (PlaylistServerUrlEntity entity : (List<PlaylistServerUrlEntity>) entities) {
            if (entity == null) {
                continue;
            }
            String normalizedUrl = PlaylistUtils.normalizeServerUrl(entity.serverUrl);
            if (normalizedUrl != null) {
                unique.put(PlaylistUtils.canonicalUrl(normalizedUrl), normalizedUrl);
            }
        }
        return Collections.unmodifiableList(new ArrayList(unique.values()));
    }

    /**
     * Assigns 1-based positions in list order.
     */
    public static ArrayList<PlaylistServerUrlEntity> toEntities(long playlistId, List<String> urls) {
        ArrayList entities = new ArrayList(urls.size());
        for (int i = 0; i < urls.size(); i++) {
            entities.add(new PlaylistServerUrlEntity(playlistId, i + 1, urls.get(i)));
        }
        return entities;
    }
}
