package stalker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.AtomicFile;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.StalkerStreamRefEntity;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.AppUtils;

/**
 * Holds only static members.
 */
public abstract class StalkerUtils {
    /**
     * Known portal endpoint paths. Each one ends with a suffix that normalizePath removes, so a
     * stored base URL never already contains one.
     */
    public static final String[] PORTAL_PATHS = {
        "/portal.php",
        "/stalker_portal/server/load.php",
        "/server/load.php",
        "/c/portal.php",
        "/stb/server/load.php"
    };

    /**
     * Joins the parts with colons in a fixed order. For example, playlist 7, title "live", index 2
     * and count 10 give "stalker:7:live:2:10".
     */
    public static String buildCacheKey(int index, int count, long playlistId, String originalTitle) {
        return "stalker:" + playlistId + ":" + originalTitle + ":" + index + ":" + count;
    }

    /**
     * Holds the same lock that CatalogCache writers use, so the file is not deleted halfway
     * through a write. The empty string is only used to build the cache object so that its
     * channels file path can be found. AtomicFile.delete also removes any backup copy.
     */
    public static void clearCachedFile(Context context, long playlistId) {
        synchronized (CatalogCache.cacheWriteLock) {
            new AtomicFile(new CatalogCache(context, "", playlistId).channelsFile()).delete();
        }
    }

    public static String buildPlayUri(long playlistId, String originalTitle, String streamId, String product) {
        if (product != null) {
            product = product.trim().toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "");
        }
        if (product == null || product.isEmpty()) {
            product = "live".equals(originalTitle) ? "ts" : "mp4";
        }
        return new Uri.Builder()
            .scheme("stalker")
            .authority("play")
            .appendPath(originalTitle)
            .appendPath("stream." + product)
            .appendQueryParameter("playlist", String.valueOf(playlistId))
            .appendQueryParameter("id", streamId)
            .build()
            .toString();
    }

    /**
     * Returns a copy of a live stalker URI whose archive window is replaced by the given window.
     * Any other reference, or a window where start is not above 0 or end is not after start,
     * raises StalkerConfigException. The exception is rethrown unchecked.
     */
    public static String withArchiveWindow(long startMs, long endMs, String url) {
        try {
            Uri parsed = Uri.parse(url);
            ChannelRef ref = parseReference(parsed);
            // parseReference has already checked any archive parameters the URI carried, so only
            // the new window needs checking here.
            if ("live".equals(ref.contentType) && startMs > 0L && endMs > startMs) {
                // The query is cleared and rebuilt so that old archive_start and archive_end
                // values are dropped. All other parameters are copied in their original order, and
                // repeated values are kept.
                Uri.Builder encoded = parsed.buildUpon().clearQuery();
                for (String name : parsed.getQueryParameterNames()) {
                    if (!"archive_start".equals(name) && !"archive_end".equals(name)) {
                        List<String> values = parsed.getQueryParameters(name);
                        if (values.isEmpty()) {
                            encoded.appendQueryParameter(name, "");
                        } else {
                            for (String value : values) {
                                encoded.appendQueryParameter(name, value);
                            }
                        }
                    }
                }
                // Milliseconds are converted to whole seconds by integer division. For example,
                // 90500 ms to 150000 ms gives archive_start=90 and archive_end=150.
                encoded.appendQueryParameter("archive_start", String.valueOf(startMs / 1000L))
                    .appendQueryParameter("archive_end", String.valueOf(endMs / 1000L));
                return encoded.build().toString();
            }
            throw new StalkerConfigException("Invalid Stalker archive window", null, 1);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The cheap prefix check avoids parsing URLs from other sources. A malformed stalker reference
     * gives false instead of throwing.
     */
    public static boolean isArchiveUri(String url) {
        if (!isStalkerUrl(url)) {
            return false;
        }
        try {
            return parseReference(Uri.parse(url)).isArchive();
        } catch (StalkerConfigException ignored) {
            return false;
        }
    }

    /**
     * Trims the input, removes ':' and '-' separators (mixed separators are allowed) and
     * uppercases it. The result must then be exactly 12 hex digits, or StalkerConfigException is
     * thrown. For example, "00-1a-79-ab-cd-ef" gives "00:1A:79:AB:CD:EF". The builder capacity of
     * 17 is 12 digits plus 5 colons.
     */
    public static String normalizeMac(String str) throws StalkerConfigException {
        if (str == null) {
            throw new StalkerConfigException("Missing MAC address", null, 1);
        }
        String upper = str.trim().replace(":", "").replace("-", "").toUpperCase(Locale.US);
        if (!upper.matches("[0-9A-F]{12}")) {
            throw new StalkerConfigException("Invalid MAC address", null, 1);
        }
        StringBuilder macBuilder = new StringBuilder(17);
        // Step through the digits two at a time, adding a colon before every pair except the
        // first.
        for (int offset = 0; offset < upper.length(); offset += 2) {
            if (macBuilder.length() > 0) {
                macBuilder.append(':');
            }
            macBuilder.append(upper, offset, offset + 2);
        }
        return macBuilder.toString();
    }

    /**
     * Reduces a user path to the portal's base path. The result has a leading slash and no
     * trailing slash, or is "" for the root.
     */
    public static String normalizePath(String rawPath) {
        String path;
        if (rawPath == null || rawPath.trim().isEmpty() || "/".equals(rawPath.trim())) {
            return "";
        }
        // Collapse doubled slashes and drop trailing slashes so that the suffix test sees a clean
        // path.
        String candidate = rawPath.trim().replaceAll("/{2,}", "/");
        while (candidate.length() > 1 && candidate.endsWith("/")) {
            candidate = candidate.substring(0, candidate.length() - 1);
        }

        String lower = candidate.toLowerCase(Locale.US);
        // Matching is case-insensitive, but the cut is applied to the original text, so the path
        // keeps its case. The order matters. "/stb/server/load.php" must be tested before
        // "/server/load.php", and "/c/portal.php" before "/portal.php", or a shorter suffix would
        // leave "/stb" or "/c" behind.
        String[] portalSuffixes = {
            "/c/portal.php",
            "/stb/server/load.php",
            "/server/load.php",
            "/portal.php"
        };

        for (String suffix : portalSuffixes) {
            if (lower.endsWith(suffix)) {
                path = candidate.substring(0, candidate.length() - suffix.length());
                lower = path.toLowerCase(Locale.US);
                candidate = path;
                break;
            }
        }

        // Also strips a bare "/c" directory. For example, "/stalker_portal//c/" becomes
        // "/stalker_portal/c" and then "/stalker_portal".
        if (lower.endsWith("/c")) {
            candidate = candidate.substring(0, candidate.length() - 2);
        }

        // A second trim, because removing a suffix can leave a trailing slash again.
        while (candidate.length() > 1 && candidate.endsWith("/")) {
            candidate = candidate.substring(0, candidate.length() - 1);
        }

        if (candidate.isEmpty() || "/".equals(candidate)) {
            path = "";
        } else {
            path = candidate.startsWith("/") ? candidate : "/" + candidate;
        }

        return path;
    }

    public static String normalizePortalUrl(String str) throws StalkerConfigException {
        try {
            if (str != null && !str.trim().isEmpty()) {
                String portalUrl = str.trim();
                if (!portalUrl.matches("(?i)^https?://.*")) {
                    portalUrl = "http://" + portalUrl;
                }

                try {
                    URI uri = new URI(portalUrl);
                    String scheme = uri.getScheme();
                    String host = uri.getHost();
                    if (scheme != null && host != null && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
                        StringBuilder url = new StringBuilder();
                        url.append(scheme.toLowerCase(Locale.US)).append("://");
                        // IPv6 hosts need brackets in a URL, so a colon-bearing host without
                        // brackets gets them added.
                        if (host.contains(":") && !host.startsWith("[")) {
                            url.append('[').append(host).append(']');
                        } else {
                            url.append(host);
                        }

                        // URI.getPort returns -1 when no port is given, so the default port is
                        // left implicit.
                        if (uri.getPort() > 0) {
                            url.append(':').append(uri.getPort());
                        }

                        url.append(normalizePath(uri.getPath()));
                        return url.toString();
                    }

                    throw new StalkerConfigException("Invalid portal URL", null, 1);
                } catch (StalkerConfigException e) {
                    throw e;
                } catch (Exception e) {
                    throw new StalkerConfigException("Invalid portal URL", e, 1);
                }
            }

            throw new StalkerConfigException("Missing portal URL", null, 1);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the bundle written by putEpisodeContext or putFilmContext, or null when the intent
     * or the extra is absent.
     */
    public static Bundle getPlayerContext(Intent intent) {
        return intent != null ? intent.getBundleExtra("com.albevo.wave_iptv.extra.STALKER_PLAYER_CONTEXT") : null;
    }

    /**
     * Accepts only stalker-scheme URIs that have a first path segment, a positive numeric playlist
     * parameter and a non-blank id. Every validation failure is raised as a NumberFormatException,
     * so that all of them share one wrap into StalkerConfigException with code 1.
     */
    public static ChannelRef parseReference(Uri uri) throws StalkerConfigException {
        if (!isStalkerScheme(uri)) {
            throw new StalkerConfigException("Not a Stalker URI", null, 1);
        }

        List<String> path = uri.getPathSegments();
        // The authority ("play") is not a path segment, so segment 0 is the content type placed
        // there by buildPlayUri.
        String originalTitle = path != null && !path.isEmpty() ? path.get(0) : null;
        String rawId = uri.getQueryParameter("playlist");
        String productId = uri.getQueryParameter("id");

        try {
            // A missing playlist parameter gives parseLong(null), which throws
            // NumberFormatException and is rejected the same way.
            long playlistId = Long.parseLong(rawId);
            if (playlistId <= 0L || originalTitle == null || productId == null || productId.trim().isEmpty()) {
                throw new NumberFormatException();
            }

            String productString = uri.getQueryParameter("archive_start");
            // Negative archive values are clamped to 0, which means no window.
            long startTime = productString != null && !productString.trim().isEmpty() ? Math.max(0L, Long.parseLong(productString)) : 0L;
            String archive = uri.getQueryParameter("archive_end");
            long archiveEnd = archive != null && !archive.trim().isEmpty() ? Math.max(0L, Long.parseLong(archive)) : 0L;

            // If either archive value is set, the type must be "live" with 0 < start < end. For
            // example, archive_start=100 with archive_end=50 is rejected, while two absent values
            // give a plain reference.
            if ((startTime > 0L || archiveEnd > 0L)
                && (!"live".equals(originalTitle) || startTime <= 0L || archiveEnd <= startTime)) {
                throw new NumberFormatException();
            }

            return new ChannelRef(playlistId, startTime, archiveEnd, originalTitle, productId);
        } catch (Exception e) {
            throw new StalkerConfigException("Invalid Stalker playback reference", e, 1);
        }
    }

    /**
     * Returns one URL for ordinary streams, or several candidate catch-up URLs for an archive
     * reference. Every result carries the client's request headers.
     */
    public static List<CategoryMap> resolveStreams(Context context, Uri uri) {
        try {
            ChannelRef target = parseReference(uri);
            Context appContext = context.getApplicationContext();
            AppDatabase database = AppDatabase.getInstance((appContext != null) ? appContext : context);
            // The in-memory catalog is checked first, under its own lock, using the key
            // "contentType:streamId". The database is only queried when the catalog is missing or
            // has no entry.
            PlaylistStore catalog = CatalogRegistry.catalogs.get(target.playlistId);
            StalkerStreamRefEntity stored;
            if (catalog != null) {
                synchronized (catalog) {
                    stored = catalog.streamRefs.get(target.contentType + ":" + target.streamId);
                }
            } else {
                stored = null;
            }
            if (stored == null) stored = database.stalkerStreamRefDao().findByKey(target.playlistId, target.contentType, target.streamId);
            // The stored command is what the portal needs to create a link. Without it the error
            // uses code 6 rather than the code 1 used for malformed input.
            if (stored == null || stored.command == null || stored.command.trim().isEmpty()) {
                throw new StalkerConfigException("Missing Stalker stream reference", null, 6);
            }

            StalkerPortalClient client = StalkerSessions.getClient(context, target.playlistId);
            if (target.isArchive()) {
                if (!"live".equals(stored.contentType) || target.archiveStart <= 0L || target.archiveEnd <= target.archiveStart) {
                    throw new StalkerConfigException("Invalid Stalker archive request", null, 1);
                }

                // Two sources are tried: the URL embedded in the command and a link created by the
                // portal. A portal failure is kept aside and only thrown when neither source
                // yields a URL.
                String directUrl = StalkerPortalClient.extractUrl(stored.command);
                String variableUrl = null;
                StalkerConfigException resolveError = null;
                try {
                    variableUrl = client.createPlaybackLink(stored);
                } catch (StalkerConfigException e) {
                    resolveError = e;
                }

                if (variableUrl == null && directUrl == null) {
                    if (resolveError != null) {
                        throw resolveError;
                    }
                    throw new StalkerConfigException("Portal did not expose an archive playback route", null, 6);
                }

                // The later of the requested end and the current time in seconds, passed alongside
                // the window to addUtcLinks.
                long end = Math.max(target.archiveEnd, System.currentTimeMillis() / 1000L);
                // Insertion order is kept, so variants built from the portal link come before
                // those from the direct URL, and duplicates from the two sources appear only once.
                LinkedHashSet<String> urls = new LinkedHashSet<>();
                StalkerPortalClient.addUtcLinks(urls, variableUrl, target.archiveStart, target.archiveEnd, end);
                StalkerPortalClient.addUtcLinks(urls, directUrl, target.archiveStart, target.archiveEnd, end);
                if (urls.isEmpty()) {
                    throw new StalkerConfigException("Portal did not create a playable archive link", null, 6);
                }

                // Every variant shares this one headers map.
                HashMap headers = client.buildHeaders();
                ArrayList<CategoryMap> variants = new ArrayList<>(urls.size());
                for (String url : urls) {
                    variants.add(new CategoryMap(url, headers));
                }

                return variants;
            }

            String url = client.createPlaybackLink(stored);
            return Collections.singletonList(new CategoryMap(url, client.buildHeaders()));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static FilmEntity extractFilm(Intent intent) {
        Bundle context = getPlayerContext(intent);
        FilmEntity item = context != null ? (FilmEntity) context.getParcelable("film") : null;
        return item != null && isStalkerUrl(item.originalTitle) ? item : null;
    }

    /**
     * The series is returned only when the bundle also holds a stalker episode stream. It can
     * still be null if putEpisodeContext was given no series.
     */
    public static SerieEntity extractSeries(Intent intent) {
        Bundle context = getPlayerContext(intent);
        return context != null && isStalkerUrl(context.getString("episode_stream"))
            ? (SerieEntity) context.getParcelable("series")
            : null;
    }

    /**
     * Rebuilds an episode from the keys written by putEpisodeContext. It needs a stalker stream
     * and a non-blank episode_id. seasonId comes from the defaultSeason argument, whereas
     * seasonNumber comes from the bundle.
     */
    public static EpisodeEntity episodeFromBundle(Intent intent, long playlistId, long channelId, int defaultSeason) {
        Bundle context = getPlayerContext(intent);
        if (context == null) {
            return null;
        }

        String url = context.getString("episode_stream");
        String title = context.getString("episode_id");
        if (!isStalkerUrl(url) || title == null || title.trim().isEmpty()) {
            return null;
        }

        EpisodeEntity item = new EpisodeEntity();
        item.episodeKey = title;
        item.playlistId = playlistId;
        item.seriesId = channelId;
        item.seasonId = (long) defaultSeason;
        item.setTitle(context.getString("episode_title"));
        item.setStreamUrl(url);
        item.setContainerExtension(context.getString("episode_extension"));
        item.setThumbnail(context.getString("episode_thumbnail"));
        item.setPlot(context.getString("episode_description"));
        // Missing numbers default to season 1, episode 1 and 0 seconds.
        item.seasonNumber = context.getInt("episode_season", 1);
        item.episodeNumber = context.getInt("episode_number", 1);
        item.durationSeconds = context.getInt("episode_duration_seconds", 0);
        item.duration = context.getString("episode_duration_label");
        item.setAirDate(context.getString("episode_air_date"));
        return item;
    }

    /**
     * Does nothing unless the episode streams from a stalker URL. The new bundle replaces any
     * context already on the intent.
     */
    public static void putEpisodeContext(Intent intent, SerieEntity series, EpisodeEntity episode,
                                         boolean seriesTmdbDone, boolean seasonTmdbDone) {
        if (episode == null || !isStalkerUrl(episode.streamUrl)) {
            return;
        }

        Bundle context = new Bundle();
        if (series != null) {
            context.putParcelable("series", series);
        }

        context.putString("episode_id", episode.episodeKey);
        context.putString("episode_title", episode.title);
        context.putString("episode_stream", episode.streamUrl);
        context.putString("episode_extension", episode.containerExtension);
        context.putString("episode_thumbnail", episode.thumbnail);
        context.putString("episode_description", episode.plot);
        context.putInt("episode_season", episode.seasonNumber);
        context.putInt("episode_number", episode.episodeNumber);
        context.putInt("episode_duration_seconds", episode.durationSeconds);
        context.putString("episode_duration_label", episode.duration);
        context.putString("episode_air_date", episode.airDate);
        context.putBoolean("tmdb_details_enriched", seriesTmdbDone);
        // The season flag is stored as the enriched season's number, or -1, so
        // restoreEpisodeContext can tell whether it applies to a later episode's season.
        context.putInt("tmdb_season_enriched", seasonTmdbDone ? episode.seasonNumber : -1);
        intent.putExtra("com.albevo.wave_iptv.extra.STALKER_PLAYER_CONTEXT", context);
    }

    /**
     * Stores the whole film as a parcelable along with its enrichment flag. Non-stalker films
     * leave the intent untouched.
     */
    public static void putFilmContext(Intent intent, FilmEntity movie, boolean tmdbDone) {
        if (movie == null || !isStalkerUrl(movie.originalTitle)) {
            return;
        }

        Bundle context = new Bundle();
        context.putParcelable("film", movie);
        context.putBoolean("tmdb_details_enriched", tmdbDone);
        intent.putExtra("com.albevo.wave_iptv.extra.STALKER_PLAYER_CONTEXT", context);
    }

    /**
     * Rewrites the context for a new episode. It falls back to the series already stored when none
     * is given. Enrichment flags are kept only when the stored and effective series have the same
     * providerId and the episode's seriesId matches it. For example, with a stored season flag of
     * 3, an episode in season 3 keeps it and one in season 4 does not.
     */
    public static void restoreEpisodeContext(Intent intent, SerieEntity series, EpisodeEntity episode) {
        Bundle existing = getPlayerContext(intent);
        SerieEntity existingSeries = existing != null ? (SerieEntity) existing.getParcelable("series") : null;
        SerieEntity effectiveSeries = series != null ? series : existingSeries;
        boolean sameSeries = existingSeries != null
            && effectiveSeries != null
            && existingSeries.providerId == effectiveSeries.providerId
            && (episode == null || String.valueOf(episode.seriesId).equals(String.valueOf(effectiveSeries.providerId)));
        // sameSeries implies existingSeries is non-null, so existing is non-null here too.
        boolean tmdbDone = sameSeries && existing.getBoolean("tmdb_details_enriched", false);
        boolean seasonDone = sameSeries
            && episode != null
            && existing.getInt("tmdb_season_enriched", -1) == episode.seasonNumber;
        putEpisodeContext(intent, effectiveSeries, episode, tmdbDone, seasonDone);
    }

    /**
     * The film's enrichment flag is kept only when the stored film has the same type as the new
     * film.
     */
    public static void restoreFilmContext(Intent intent, FilmEntity movie) {
        Bundle existing = getPlayerContext(intent);
        FilmEntity existingMovie = existing != null ? (FilmEntity) existing.getParcelable("film") : null;
        boolean tmdbDone = existingMovie != null
            && movie != null
            && existingMovie.type == movie.type
            && existing.getBoolean("tmdb_details_enriched", false);
        putFilmContext(intent, movie, tmdbDone);
    }

    /**
     * True when either a stalker film context or a stalker episode context is present.
     */
    public static boolean hasPlayableStream(Intent intent) {
        Bundle context = getPlayerContext(intent);
        if (context == null) {
            return false;
        }

        FilmEntity film = (FilmEntity) context.getParcelable("film");
        return (film != null && isStalkerUrl(film.originalTitle)) || isStalkerUrl(context.getString("episode_stream"));
    }

    /**
     * Non-positive ids return false without touching the database. The answer is whether the
     * playlist row is a Stalker playlist, and runtime failures during the lookup give false.
     */
    public static boolean hasStreamRef(Context context, long playlistId) {
        if (playlistId <= 0L) {
            return false;
        }

        Context appContext = context.getApplicationContext();
        try {
            AppDatabase database = AppDatabase.getInstance(appContext != null ? appContext : context);
            return AppUtils.isStalkerPlaylist(database.playlistDao().findByKey(playlistId));
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    public static boolean isStalkerScheme(Uri uri) {
        return uri != null && "stalker".equalsIgnoreCase(uri.getScheme());
    }

    /** Whether a film row's source type names a series ("series", any case); false when unknown. */
    public static boolean isSeriesSource(String sourceType) {
        return sourceType != null && "series".equalsIgnoreCase(sourceType.trim());
    }

    public static boolean isStalkerUrl(String url) {
        return url != null && url.regionMatches(true, 0, "stalker://", 0, 10);
    }

    public static JSONObject getJsonObject(JSONArray array, int index) {
        // opt gives null for an index out of range, and any non-object element also gives null.
        Object item = array.opt(index);
        return item instanceof JSONObject ? (JSONObject) item : null;
    }

    /**
     * Reads the first usable value among keys, taken in priority order, and rounds it. For
     * example, "12.5" gives 13, while an unparsable value or no value gives defaultValue.
     */
    public static int optRoundedInt(JSONObject object, int defaultValue, String... keys) {
        String value = firstNonEmptyString(object, keys);
        if (value == null) {
            return defaultValue;
        }

        try {
            return (int) Math.round(Double.parseDouble(value));
        } catch (Exception ignored) {
            return defaultValue;
        }
    }

    /**
     * Skips absent fields, JSON null, blank text and the literal text "null" in any case.
     * Non-string values such as 5 are returned in their string form, "5".
     */
    public static String firstNonEmptyString(JSONObject object, String... fields) {
        if (object == null) {
            return null;
        }

        for (String field : fields) {
            Object value = object.opt(field);
            if (value == null || value == JSONObject.NULL) {
                continue;
            }

            String text = String.valueOf(value).trim();
            if (!text.isEmpty() && !"null".equalsIgnoreCase(text)) {
                return text;
            }
        }

        return null;
    }

    /**
     * A key that parses to a positive long within int range is used as is, so "42" gives 42. Any
     * other key is hashed together with providerKey using CRC32.
     */
    public static int stableId(String key, String providerKey) {
        try {
            long numeric = Long.parseLong(key.trim());
            if (numeric > 0L && numeric <= Integer.MAX_VALUE) {
                return (int) numeric;
            }
        } catch (Exception ignored) {
        }

        CRC32 crc32 = new CRC32();
        crc32.update((providerKey + ":" + key).getBytes(StandardCharsets.UTF_8));
        // The mask keeps the CRC value in 0..2^31-1. The modulo then gives 0..2147483645, and
        // adding 1 gives 1..2147483646, so the result is always positive.
        return 1 + (int) ((crc32.getValue() & 0x7FFFFFFFL) % 2147483646L);
    }

    /**
     * Loads the channel rows for the program and playlist. A positive epgDays keeps only that many
     * leading rows, so 10 rows with epgDays 3 keeps the first three, and 0 keeps all. The kept
     * rows are resolved through the playlist's catalog, and no rows gives an empty list.
     */
    public static List loadArchiveStreams(int epgDays, long programId, long playlistId, Context context) {
        Context appContext = context.getApplicationContext();
        AppDatabase db = AppDatabase.getInstance(appContext != null ? appContext : context);
        ArrayList programs = db.channelDao().getChannels(programId, playlistId);
        if (programs.isEmpty()) {
            return Collections.emptyList();
        }

        ArrayList recent = programs;
        if (epgDays > 0 && programs.size() > epgDays) {
            recent = new ArrayList<>(programs.subList(0, epgDays));
        }

        return CatalogRegistry.getOrCreate(appContext != null ? appContext : context, playlistId).resolveAll(recent);
    }

    /**
     * Finds the item array in a portal response. The root is used if it is an array. Otherwise the
     * usual container keys are tried in order, then the first array-valued key in iteration order.
     * An empty array is returned instead of null.
     */
    public static JSONArray extractItems(Object root) {
        if (root instanceof JSONArray) {
            return (JSONArray) root;
        }

        if (root instanceof JSONObject) {
            JSONObject object = (JSONObject) root;
            String[] fields = {"data", "items", "channels", "results", "categories", "genres"};

            for (String field : fields) {
                JSONArray array = object.optJSONArray(field);
                if (array != null) {
                    return array;
                }
            }

            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                Object nested = object.opt(keys.next());
                if (nested instanceof JSONArray) {
                    return (JSONArray) nested;
                }
            }
        }

        return new JSONArray();
    }

    // Rethrows a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original exception is thrown unchanged. Callers
        // write "throw sneakyThrow(e)" so that the compiler treats the path as ending.
        throw (T) thrown;
    }
}
