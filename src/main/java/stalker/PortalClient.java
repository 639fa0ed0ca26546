/*
 * Turns responses from a Stalker-style portal into app records: categories, live channels, VOD
 * movies, series, episodes and EPG programs. Requests go through the shared session, mostly as
 * get_ordered_list calls built by fetchOrderedList, either one page at a time (fetchPage) or up to
 * 200 pages merged and de-duplicated (fetchAllPages). Field values are read through
 * getFirstString, which tries several alternative keys and then nested info, movie_data and
 * metadata objects, so portals that name fields differently still parse. Long loops call
 * throwIfCancelled so an interrupted thread stops with error code 7. Live-channel and EPG loading
 * switch to other requests when an error has code 5 or 6.
 */
package stalker;

import androidx.leanback.widget.k2_2;

import app.dispatch2.PagedResult;

import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import app.epg3.CallbackDispatcher;

public final class PortalClient {
    /**
     * Finds the first run of digits anywhere in the text, so "Season 3" yields "3".
     */
    public static final Pattern NUMBER_PATTERN = Pattern.compile("(\\d+)");
    /**
     * Matches whole-number text whose decimals are all zeros, such as "550.00", and captures
     * "550".
     */
    public static final Pattern TRAILING_ZERO_PATTERN = Pattern.compile("^(\\d+)\\.0+$");
    /**
     * Captures the numeric id that follows a themoviedb.org tv or movie path, ignoring case.
     */
    public static final Pattern TMDB_URL_PATTERN = Pattern.compile("(?i)themoviedb\\.org/(?:tv|movie)/(\\d+)");
    /**
     * Finds a number after a label such as "tmdb_id", "id-tmdb" or "tmdb", with up to eight
     * non-digit characters in between, so "tmdb: 1234" yields "1234".
     */
    public static final Pattern TMDB_ID_PATTERN = Pattern.compile("(?i)(?:tmdb[_\\s-]?id|id[_\\s-]?tmdb|tmdb)[^0-9]{0,8}(\\d+)");
    /**
     * Supplies the portal base URL, the configured time zone and the command calls used by every
     * instance method.
     */
    public final StalkerPortalClient session;

    public PortalClient(StalkerPortalClient session) {
        this.session = session;
    }

    /**
     * Codes 5 and 6 are the ones callers recover from by trying a fallback request; any other code
     * is rethrown. Code 7, which throwIfCancelled uses, is not in this set, so cancellation is
     * never absorbed here.
     */
    public static boolean isRetryable(StalkerConfigException exception) {
        return exception.code == 5 || exception.code == 6;
    }

    /**
     * Returns the first entry of a list-valued field given as JSON array text or as
     * comma-separated text, so ["a.jpg","b.jpg"] and "a.jpg, b.jpg" both give "a.jpg".
     */
    public static String firstListItem(String value) {
        if (value == null) return null;
        String trimmed = value.trim();
        if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
            // If the bracketed text is not valid JSON, the exception is ignored and the same text
            // falls through to comma splitting. A valid array whose first element is blank or
            // absent gives null without trying commas.
            try {
                JSONArray array = new JSONArray(trimmed);
                String first = array.optString(0, null);
                return first == null || first.trim().isEmpty() ? null : first.trim();
            } catch (Exception ignored) {
            }
        }
        // A comma at position 0 is ignored, so ",x" comes back whole. Text without a comma is
        // returned trimmed, and an empty string stays empty.
        int comma = trimmed.indexOf(',');
        return comma > 0 ? trimmed.substring(0, comma).trim() : trimmed;
    }

    /**
     * Only the first digit run counts, so "S02E05" gives 2. Zero, or a run too long for an int
     * (NumberFormatException), gives null.
     */
    public static Integer parsePositiveInt(String value) {
        if (value == null) return null;
        Matcher matcher = NUMBER_PATTERN.matcher(value);
        if (!matcher.find()) return null;
        try {
            int parsed = Integer.parseInt(matcher.group(1));
            return parsed > 0 ? parsed : null;
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Maps a format name, URL or command to one extension from a fixed set, or null when none
     * fits. HLS markers are checked first, so any text containing "m3u8" gives "m3u8". "MPEG-TS"
     * compacts to "mpegts" and gives "ts".
     */
    public static String normalizeExtension(String format) {
        if (format == null) return null;
        String normalized = format.toLowerCase(java.util.Locale.US);
        if (normalized.contains("m3u8") || normalized.contains("mpegurl") || "hls".equals(normalized.trim())) return "m3u8";
        String compact = normalized.replace("-", "").replace("_", "").trim();
        if ("mpegts".equals(compact) || "mp2t".equals(compact)) return "ts";
        // The first entry in this order that appears wins, whatever its position in the text. Text
        // containing both ".mkv" and ".mp4" therefore gives "mp4".
        String[] extensions = {"m3u8", "mp4", "mkv", "avi", "mov", "ts"};
        for (String extension : extensions) {
            if (normalized.contains("." + extension) || normalized.equals(extension)) return extension;
        }
        return null;
    }

    /**
     * Top-level keys are tried first, in the order given, then each nested container in turn. A
     * top-level "title" therefore beats info.name even when "name" is listed first.
     */
    public static String getFirstString(JSONObject object, String... names) {
        String direct = StalkerUtils.firstNonEmptyString(object, names);
        if (direct != null) return direct;
        for (String containerName : new String[]{"info", "movie_data", "metadata"}) {
            String nested = StalkerUtils.firstNonEmptyString(object.optJSONObject(containerName), names);
            if (nested != null) return nested;
        }
        return null;
    }

    /**
     * The text is parsed as a double and rounded, so "4.6" gives 5 and "12" gives 12. Absent or
     * unparseable values return the fallback.
     */
    public static int getIntField(JSONObject object, int fallback, String... names) {
        String value = getFirstString(object, names);
        if (value == null) return fallback;
        try {
            return (int) Math.round(Double.parseDouble(value));
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * Accepts a bare number, a quoted number, "123.0", a themoviedb.org tv or movie path, or
     * labelled text, and returns the digits as a string. Placeholders "", "0", "null" and "n/a"
     * give null.
     */
    public static String extractTmdbId(String value) {
        if (value == null) return null;
        String trimmed = value.trim();
        // Strips one pair of surrounding double quotes. The length check stops a lone quote
        // character, which both starts and ends with a quote, from reaching substring(1, 0).
        if (trimmed.startsWith("\"") && trimmed.endsWith("\"") && trimmed.length() > 1) {
            trimmed = trimmed.substring(1, trimmed.length() - 1).trim();
        }
        if (trimmed.isEmpty() || "0".equals(trimmed) || "null".equalsIgnoreCase(trimmed) || "n/a".equalsIgnoreCase(trimmed)) {
            return null;
        }
        // Digit-only text is returned as is, so leading zeros such as "007" are kept.
        if (trimmed.matches("\\d+")) return trimmed;
        Matcher trailingZero = TRAILING_ZERO_PATTERN.matcher(trimmed);
        if (trailingZero.matches()) return trailingZero.group(1);
        Matcher tmdbUrl = TMDB_URL_PATTERN.matcher(trimmed);
        if (tmdbUrl.find()) return tmdbUrl.group(1);
        Matcher tmdbField = TMDB_ID_PATTERN.matcher(trimmed);
        return tmdbField.find() ? tmdbField.group(1) : null;
    }

    // Probes upward from the stable id until a free one is found, wrapping to 1 after Integer.MAX_VALUE.
    public static int uniqueId(String portalId, String scope, HashSet<Integer> usedIds) {
        int value = StalkerUtils.stableId(portalId, scope);
        // usedIds is changed in place: the returned id is added to it, so callers keep one set per
        // list to get distinct ids. If the stable id is 42 and both 42 and 43 are taken, the
        // result is 44.
        while (!usedIds.add(value)) {
            value = value == Integer.MAX_VALUE ? 1 : value + 1;
        }
        return value;
    }

    /**
     * A numeric value, other than a fourteen-digit compact date-time, is read as epoch seconds, or
     * as milliseconds when it exceeds 10,000,000,000.
     * For example, 1,700,000,000,123 gives 1,700,000,000. Any other text is tried against each
     * pattern in turn, and unparseable or absent values give 0.
     */
    public final long getTimestamp(JSONObject object, String... names) {
        String value = getFirstString(object, names);
        if (value == null) return 0L;
        try {
            // A fourteen-digit value is a compact date-time and is left to the patterns below.
            if (value.trim().matches("\\d{14}")) throw new NumberFormatException(value);
            long epoch = Math.round(Double.parseDouble(value));
            // Values this large are taken as milliseconds and converted to seconds.
            return epoch > 10_000_000_000L ? epoch / 1000L : epoch;
        } catch (Exception ignored) {
        }
        // Formats are tried in order and the first that parses wins. The "Z" variant reads compact
        // times followed by a numeric offset such as "+0100".
        String[] formats = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyyMMddHHmmss Z", "yyyyMMddHHmmss"};
        for (String format : formats) {
            try {
                SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
                // Times without an offset are read in the portal's configured zone, or
                // Europe/London when none is set. An unrecognised zone name makes
                // TimeZone.getTimeZone fall back to GMT.
                String timeZone = StalkerPortalClient.trimToNull(session.config.timezone);
                parser.setTimeZone(TimeZone.getTimeZone(timeZone == null ? "Europe/London" : timeZone));
                Date parsed = parser.parse(value);
                // Divides by 1000 so this path returns seconds, like the numeric path.
                if (parsed != null) return parsed.getTime() / 1000L;
            } catch (ParseException ignored) {
            }
        }
        return 0L;
    }

    /**
     * Builds a new set of trimmed ids, dropping null and blank entries; ids that differ only by
     * surrounding spaces merge. The input set is not modified.
     */
    public static HashSet<String> normalizeIds(HashSet<String> ids) {
        HashSet<String> normalized = new HashSet<>();
        for (String id : ids) {
            if (id != null && !id.trim().isEmpty()) normalized.add(id.trim());
        }
        return normalized;
    }

    /**
     * The first occurrence of each id wins; later duplicates and entries missing an id or a title
     * are skipped. The sort number defaults to the item's array position, and the item count
     * defaults to -1 when absent.
     */
    public static ArrayList<Category> parseCategories(Object source) {
        JSONArray array = StalkerUtils.extractItems(source);
        ArrayList<Category> categories = new ArrayList<>(array.length());
        HashSet<String> seenIds = new HashSet<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject categoryObject = StalkerUtils.getJsonObject(array, i);
            if (categoryObject == null) continue;
            String id = getFirstString(categoryObject, "id", "category_id", "genre_id");
            String title = getFirstString(categoryObject, "title", "name");
            if (id == null || title == null || !seenIds.add(id)) continue;
            categories.add(new Category(id, title, getIntField(categoryObject, i, "number", "sort", "order"), getIntField(categoryObject, -1, "total_items", "items_count", "count")));
        }
        return categories;
    }

    /**
     * Each series needs an id and a name, and gets an int id from uniqueId in the "series" scope.
     * Because usedIds is local, ids are distinct only within one call. A year of 0 or below
     * becomes null. Cancellation is checked before each item.
     */
    public final ArrayList<DefaultRecord> parseSeries(JSONArray responseArray) throws StalkerConfigException {
        ArrayList<DefaultRecord> seriesArrayList = new ArrayList<>(responseArray.length());
        HashSet<Integer> usedIds = new HashSet<>();
        for (int i = 0; i < responseArray.length(); i++) {
            throwIfCancelled();
            JSONObject item = StalkerUtils.getJsonObject(responseArray, i);
            if (item == null) continue;
            String stringId = getFirstString(item, "id", "movie_id", "series_id");
            String name = getFirstString(item, "name", "title");
            if (stringId == null || name == null) continue;
            int id = uniqueId(stringId, "series", usedIds);
            int yearInt = getIntField(item, 0, "year");
            Integer year = yearInt > 0 ? yearInt : null;
            // The backdrop takes only the first entry of a list-valued field. "year" is also the
            // last fallback for the release date.
            seriesArrayList.add(new DefaultRecord(stringId, id, name, getFirstString(item, "category_id", "genre_id", "category"), resolveUrl(getFirstString(item, "screenshot_uri", "cover", "logo", "poster")), resolveUrl(firstListItem(getFirstString(item, "backdrop_path", "backdrop", "screenshots"))), getFirstString(item, "description", "descr", "plot"), getFirstString(item, "rating", "kinopoisk_rating", "imdb_rating"), year, getFirstString(item, "director"), getFirstString(item, "actors", "cast"), getFirstString(item, "genres", "genre"), null, getFirstString(item, "releasedate", "release_date", "year"), extractTmdbId(getFirstString(item, "tmdb_id", "tmdb")), null, getIntField(item, 0, "added", "added_at", "created")));
        }
        return seriesArrayList;
    }

    /**
     * The page number is clamped to at least 1. The total comes from total_items or total and the
     * page size from max_page_items or per_page; each is 0 when absent or when the reply is not a
     * JSON object. These values, the fixed 10 and the items build the returned k2_2.
     */
    public final k2_2 fetchPage(int page, String type, String categoryId, String sortBy) throws StalkerConfigException {
        throwIfCancelled();
        Object response = fetchOrderedList(Math.max(1, page), type, categoryId, null, sortBy);
        JSONArray items = StalkerUtils.extractItems(response);
        int maxItems = response instanceof JSONObject ? StalkerUtils.optRoundedInt((JSONObject)response, 0, "total_items", "total") : 0;
        int itemsPerPage = response instanceof JSONObject ? StalkerUtils.optRoundedInt((JSONObject)response, 0, "max_page_items", "per_page") : 0;
        items.length();
        k2_2 result = new k2_2(maxItems, itemsPerPage, 10, items);
        return result;
    }

    /**
     * Sends get_epg_info with the period in hours, then walks the reply from depth 0 with no
     * channel id. The identity-based set tracks visited nodes by reference, so a node reached
     * twice is processed once, while equal-looking nodes in different places are each visited.
     */
    public final ArrayList<EpgProgram> fetchEpg(int periodHours) throws StalkerConfigException {
        throwIfCancelled();
        LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
        parameters.put("period", String.valueOf(periodHours));
        Object response = session.invokeCommand("itv", "get_epg_info", parameters);
        ArrayList<EpgProgram> programs = new ArrayList<>();
        collectEpgPrograms(response, null, programs, Collections.newSetFromMap(new IdentityHashMap<>()), 0);
        return programs;
    }

    /**
     * A null or empty category becomes "*". That value is also sent as "category" for every type
     * except itv. The LinkedHashMap keeps parameters in insertion order, and a blank search is
     * left out.
     */
    public final Object fetchOrderedList(int page, String type, String categoryId, String search, String sortBy) throws StalkerConfigException {
        LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
        String genre = categoryId == null || categoryId.isEmpty() ? "*" : categoryId;
        parameters.put("type", type);
        parameters.put("genre", genre);
        if (!"itv".equals(type)) parameters.put("category", genre);
        parameters.put("p", String.valueOf(page));
        parameters.put("sortby", sortBy);
        if (search != null && !search.trim().isEmpty()) parameters.put("search", search.trim());
        return session.invokeCommand(type, "get_ordered_list", parameters);
    }

    /**
     * Absolute http and https values pass unchanged. Others resolve against the portal base plus a
     * slash: with a base ending in /portal, "img/a.png" lands under /portal/img/a.png, while
     * "/img/a.png" replaces the base path.
     */
    public final String resolveUrl(String value) {
        StalkerPortalClient session = this.session;
        if (value == null || value.isEmpty()) return null;
        if (value.startsWith("http://") || value.startsWith("https://")) return value;
        try {
            return new URI(session.portalBase + "/").resolve(value).toString();
        } catch (Exception ignored) {
            return session.portalBase + (value.startsWith("/") ? value : "/" + value);
        }
    }

    /**
     * The cache key combines season, episode, scope id and series id. A key already in seenKeys is
     * skipped, so each season and episode pair is added once per set. When no extension field
     * exists, the extension may come from the cmd text.
     */
    public final void addEpisode(long cacheScopeId, String seriesId, int season, int episode, int internalEpisode, String commandValue, JSONObject contextObject, ArrayList<Episode> episodes, HashSet<String> seenKeys) {
        String key = StalkerUtils.buildCacheKey(season, episode, cacheScopeId, seriesId);
        if (!seenKeys.add(key)) return;
        String title = getFirstString(contextObject, "name", "title", "episode_name");
        episodes.add(new Episode(key, seriesId, commandValue, title, season, episode, internalEpisode, resolveUrl(getFirstString(contextObject, "screenshot_uri", "cover", "logo")), getFirstString(contextObject, "description", "descr", "plot"), normalizeExtension(getFirstString(contextObject, "container_extension", "extension", "cmd"))));
    }

    /**
     * Returns null when the id, name or command is missing. A declared extension wins; otherwise
     * it is inferred from the command. The channel number defaults to index + 1.
     */
    public final Channel parseChannel(JSONObject channelObject, int index) {
        String id = getFirstString(channelObject, "id", "ch_id", "stream_id");
        String name = getFirstString(channelObject, "name", "title");
        String cmd = getFirstString(channelObject, "cmd", "command");
        if (id == null || name == null || cmd == null) return null;
        String declaredExtension = normalizeExtension(getFirstString(channelObject, "container_extension", "extension", "stream_type"));
        String extension = declaredExtension == null ? normalizeExtension(cmd) : declaredExtension;
        // Unlike the other fields, the archive flag is read from top-level keys only, not from
        // nested containers. It counts as set for "1", "true", "yes" or "on", ignoring case.
        String archiveFlag = StalkerUtils.firstNonEmptyString(channelObject, "tv_archive", "archive", "allow_archive");
        boolean archive = archiveFlag != null && ("1".equals(archiveFlag) || "true".equalsIgnoreCase(archiveFlag) || "yes".equalsIgnoreCase(archiveFlag) || "on".equalsIgnoreCase(archiveFlag));
        return new Channel(id, name, cmd, resolveUrl(getFirstString(channelObject, "logo", "icon", "screenshot_uri")), getFirstString(channelObject, "tv_genre_id", "genre_id", "category_id"), getFirstString(channelObject, "xmltv_id", "tvg_id", "epg_id"), extension, StalkerUtils.optRoundedInt(channelObject, index + 1, "number", "ch_number", "num"), archive, StalkerUtils.optRoundedInt(channelObject, 0, "tv_archive_duration", "archive_duration"));
    }

    /**
     * Requests up to 200 pages sorted by "number" and merges their items into one array,
     * de-duplicated by id. A failure before any item is collected is rethrown. A failure after
     * some items are collected ends paging and keeps what was gathered.
     */
    public final JSONArray fetchAllPages(int maxItems, String type, String search) throws StalkerConfigException {
        JSONArray allItems = new JSONArray();
        HashSet<String> seen = new HashSet<>();
        int totalItems = 0;
        int itemsPerPage = 0;
        for (int page = 1; page <= 200; page++) {
            throwIfCancelled();
            Object response;
            try {
                response = fetchOrderedList(page, type, null, search, "number");
            } catch (StalkerConfigException exception) {
                if (allItems.length() != 0) break;
                throw exception;
            }
            JSONArray pageItems = StalkerUtils.extractItems(response);
            int beforeAdd = allItems.length();
            // maxItems caps the total across all pages; once it is reached, the rest of the page
            // is not read.
            for (int i = 0; i < pageItems.length() && allItems.length() < maxItems; i++) {
                Object rawItem = pageItems.opt(i);
                if (!(rawItem instanceof JSONObject)) continue;
                JSONObject item = (JSONObject) rawItem;
                String key = getFirstString(item, "id", "stream_id", "movie_id", "ch_id");
                // Items with none of the id keys are keyed by the hash of their JSON text, so
                // identical items collapse to one.
                if (key == null) key = String.valueOf(String.valueOf(rawItem).hashCode());
                if (seen.add(key)) allItems.put(item);
            }
            int reportedTotal = response instanceof JSONObject
                    ? StalkerUtils.optRoundedInt((JSONObject) response, 0, "total_items", "total") : 0;
            int reportedPageSize = response instanceof JSONObject
                    ? StalkerUtils.optRoundedInt((JSONObject) response, 0, "max_page_items", "per_page") : 0;
            // The last positive total and page size reported across pages are kept for the final
            // result.
            if (reportedTotal > 0) totalItems = reportedTotal;
            if (reportedPageSize > 0) itemsPerPage = reportedPageSize;
            // Stop on an empty or non-growing page, the item limit, the reported total, or a short page.
            boolean shouldStop = pageItems.length() == 0
                    || allItems.length() == beforeAdd
                    || allItems.length() >= maxItems
                    || reportedTotal > 0 && allItems.length() >= reportedTotal
                    || reportedPageSize > 0 && pageItems.length() < reportedPageSize;
            if (page == 1 || page % 25 == 0 || shouldStop) {
                pageItems.length();
                allItems.length();
            }
            if (shouldStop) break;
        }
        k2_2 result = new k2_2(totalItems, itemsPerPage, 10, allItems);
        return (JSONArray) result.d;
    }

    /**
     * isInterrupted does not clear the interrupt flag, so every later check on the same thread
     * also throws code 7.
     */
    public final void throwIfCancelled() throws StalkerConfigException {
        if (Thread.currentThread().isInterrupted()) {
            throw new StalkerConfigException("Portal request cancelled", null, 7);
        }
    }

    /**
     * Loads at most 280 VOD items through fetchAllPages and keeps those whose provider id, or
     * generated int id as text, is in the cleaned set. Only those first 280 collected items are
     * searched.
     */
    public final List<BaseChannel> findVodByIds(HashSet<String> ids) throws StalkerConfigException {
        HashSet<String> cleaned = normalizeIds(ids);
        if (cleaned.isEmpty()) return Collections.emptyList();
        ArrayList<BaseChannel> result = new ArrayList<>();
        for (BaseChannel movie : parseVodList(fetchAllPages(280, "vod", null))) {
            if (cleaned.contains(movie.providerId) || cleaned.contains(String.valueOf(movie.id))) result.add(movie);
        }
        return result;
    }

    /**
     * Same matching as findVodByIds, over at most 280 series parsed by parseSeries.
     */
    public final List<BaseChannel> findSeriesByIds(HashSet<String> ids) throws StalkerConfigException {
        HashSet<String> cleaned = normalizeIds(ids);
        if (cleaned.isEmpty()) return Collections.emptyList();
        ArrayList<BaseChannel> result = new ArrayList<>();
        for (BaseChannel series : parseSeries(fetchAllPages(280, "series", null))) {
            if (cleaned.contains(series.providerId) || cleaned.contains(String.valueOf(series.id))) result.add(series);
        }
        return result;
    }

    /**
     * Tries the playlist through runWithSession first. A retryable error, or a playlist count of
     * zero, switches to fetching every itv page without an item limit and parsing each entry with
     * parseChannel, skipping invalid ones. Ids are assigned in the "live" scope, distinct within
     * this call.
     */
    public final ArrayList<ChannelDescriptor> getLiveChannels() throws StalkerConfigException {
        throwIfCancelled();
        List<Channel> channels;
        int count;
        try {
            StalkerPortalClient client = this.session;
            IndexedList playlistChannels = (IndexedList) client.runWithSession(new CallbackDispatcher(client, new StalkerPlaylistParser(this), 24));
            channels = playlistChannels.items;
            count = playlistChannels.count;
        } catch (StalkerConfigException error) {
            if (!isRetryable(error)) throw error;
            channels = Collections.emptyList();
            count = 0;
        }
        // The fallback depends on the reported count, not on the size of the returned list.
        if (count == 0) {
            JSONArray items = fetchAllPages(Integer.MAX_VALUE, "itv", null);
            ArrayList<Channel> parsedChannels = new ArrayList<>(items.length());
            channels = parsedChannels;
            for (int i = 0; i < items.length(); i++) {
                throwIfCancelled();
                JSONObject channelObject = StalkerUtils.getJsonObject(items, i);
                if (channelObject == null) continue;
                Channel channel = parseChannel(channelObject, i);
                if (channel != null) parsedChannels.add(channel);
            }
        }
        ArrayList<ChannelDescriptor> result = new ArrayList<>(channels.size());
        HashSet<Integer> usedIds = new HashSet<>();
        for (Channel channel : channels) {
            throwIfCancelled();
            int id = uniqueId(channel.id, "live", usedIds);
            result.add(new ChannelDescriptor(channel.id, id, channel.name, channel.command, channel.logo, channel.categoryId, channel.epgId, channel.extension, channel.number, channel.archive, channel.archiveDuration));
        }
        return result;
    }

    /**
     * Fetches the 24-hour guide first. If it is empty or ends too soon, 6-hour results are
     * appended, and 3-hour results too if the 6-hour list is empty. Lists are concatenated, so
     * overlapping programs can appear twice. For example, if the latest stop is now plus four
     * hours, the 6-hour guide is also requested.
     */
    public final ArrayList<EpgProgram> getEpgPrograms() throws StalkerConfigException {
        throwIfCancelled();
        ArrayList<EpgProgram> programs = new ArrayList<>();
        try {
            programs.addAll(fetchEpg(24));
        } catch (StalkerConfigException error) {
            if (!isRetryable(error)) throw error;
        }
        if (!programs.isEmpty()) {
            long latestStop = 0;
            for (EpgProgram program : programs) if (program != null) latestStop = Math.max(latestStop, program.stop);
            // The 24-hour guide is enough when it reaches at least five hours ahead.
            if (latestStop >= (System.currentTimeMillis() / 1000) + 300 * 60) return programs;
        }
        try {
            ArrayList<EpgProgram> shortProgramGuide = fetchEpg(6);
            programs.addAll(shortProgramGuide);
            if (shortProgramGuide.isEmpty()) programs.addAll(fetchEpg(3));
        } catch (StalkerConfigException error) {
            if (!isRetryable(error)) {
                if (programs.isEmpty()) throw error;
                return programs;
            }
            try {
                programs.addAll(fetchEpg(3));
            } catch (StalkerConfigException fallbackError) {
                if (!programs.isEmpty()) return programs;
                throw fallbackError;
            }
        }
        return programs;
    }

    /**
     * Requests one VOD page sorted by "added" and wraps the parsed movies with the b and c values
     * of the k2_2.
     */
    public final PagedResult getVodPage(int page) throws StalkerConfigException {
        k2_2 rawPage = fetchPage(page, "vod", null, "added");
        return new PagedResult(parseVodList((JSONArray) rawPage.d), rawPage.b, rawPage.c);
    }

    /**
     * Same as getVodPage, but for series parsed by parseSeries.
     */
    public final PagedResult getSeriesPage(int page) throws StalkerConfigException {
        k2_2 rawPage = fetchPage(page, "series", null, "added");
        return new PagedResult(parseSeries((JSONArray) rawPage.d), rawPage.b, rawPage.c);
    }

    /**
     * Requests only page 1 of the series' list, treating each item as a season. The season number
     * comes from season fields; otherwise from the id suffix after the last colon, so "123:2"
     * gives 2; otherwise from digits in the name, such as "Season 4"; otherwise from the position
     * i + 1.
     */
    public final ArrayList<Episode> getSeriesEpisodes(long cacheScopeId, String seriesId) throws StalkerConfigException {
        throwIfCancelled();
        LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
        parameters.put("movie_id", seriesId);
        parameters.put("p", "1");
        JSONArray seasonItems = StalkerUtils.extractItems(session.invokeCommand("series", "get_ordered_list", parameters));
        ArrayList<Episode> episodes = new ArrayList<>();
        HashSet<String> seenKeys = new HashSet<>();
        for (int i = 0; i < seasonItems.length(); i++) {
            throwIfCancelled();
            JSONObject seasonObject = StalkerUtils.getJsonObject(seasonItems, i);
            if (seasonObject == null) continue;
            int season = getIntField(seasonObject, 0, "season", "season_number");
            if (season <= 0) {
                String seasonId = getFirstString(seasonObject, "id", "season_id");
                Integer parsed = null;
                if (seasonId != null) {
                    int separator = seasonId.lastIndexOf(':');
                    String candidate = separator >= 0 && separator + 1 < seasonId.length() ? seasonId.substring(separator + 1) : seasonId;
                    parsed = parsePositiveInt(candidate);
                }
                if (parsed == null) parsed = parsePositiveInt(getFirstString(seasonObject, "name", "title"));
                season = parsed != null ? parsed : Math.max(1, i + 1);
            }
            String cmd = getFirstString(seasonObject, "cmd", "command");
            // The "series" field may be an array of episodes, or delimited text such as "1,2,3" or
            // "1; 2 3" split into numbers. Without it, a season item that has a command is itself
            // one episode.
            Object episodesField = seasonObject.opt("series");
            if (episodesField instanceof JSONArray) addEpisodesFromArray(cacheScopeId, seriesId, season, cmd, (JSONArray) episodesField, episodes, seenKeys, seasonObject);
            else if (episodesField != null && episodesField != JSONObject.NULL) {
                String[] episodeNumbers = String.valueOf(episodesField).split("[,; ]+");
                JSONArray normalized = new JSONArray();
                for (String episodeNumber : episodeNumbers) if (!episodeNumber.trim().isEmpty()) normalized.put(episodeNumber.trim());
                addEpisodesFromArray(cacheScopeId, seriesId, season, cmd, normalized, episodes, seenKeys, seasonObject);
            } else if (cmd != null) {
                // The episode number comes from episode, series or number, defaulting to position
                // i + 1, and is never below 1.
                int episode = Math.max(1, getIntField(seasonObject, i + 1, "episode", "series", "number"));
                addEpisode(cacheScopeId, seriesId, season, episode, episode, cmd, seasonObject, episodes, seenKeys);
            }
        }
        return episodes;
    }

    /**
     * Items may be objects or bare numbers. Bare values parse as numbers, so "4" gives 4, while
     * unparseable text gives position i + 1. Zero or negative values are raised to 1. Non-object
     * items take their title, cover and description from the season object.
     */
    public final void addEpisodesFromArray(long cacheScopeId, String seriesId, int season, String cmd, JSONArray array, ArrayList<Episode> episodes, HashSet<String> seenKeys, JSONObject contextObject) {
        for (int i = 0; i < array.length(); i++) {
            Object item = array.opt(i);
            JSONObject itemObject = item instanceof JSONObject ? (JSONObject) item : contextObject;
            int episode;
            if (item instanceof JSONObject) {
                episode = Math.max(1, getIntField((JSONObject) item, i + 1, "episode", "episode_number", "series", "number", "id"));
            } else {
                try {
                    episode = Math.max(1, (int) Math.round(Double.parseDouble(String.valueOf(item))));
                } catch (Exception ignored) {
                    episode = i + 1;
                }
            }
            // The internal number tries keys in a different order from the display number. For
            // {"episode":2,"series":5}, the display episode is 2 and the internal episode is 5.
            int internalEpisode = item instanceof JSONObject ? getIntField((JSONObject) item, episode, "series", "number", "episode") : episode;
            String episodeCmd = item instanceof JSONObject ? getFirstString((JSONObject) item, "cmd", "command") : null;
            String finalCmd = null;
            // An episode's own command overrides the season command. Items with neither are
            // skipped.
            if (episodeCmd != null) {
                finalCmd = episodeCmd;
            } else {
                finalCmd = cmd;
            }
            if (finalCmd != null) {
                addEpisode(cacheScopeId, seriesId, season, episode, internalEpisode, finalCmd, itemObject, episodes, seenKeys);
            }
        }
    }

    /**
     * Works like parseSeries, but also requires a command, fills in duration and extension, and
     * assigns ids in the "vod" scope.
     */
    public final ArrayList<LiveChannel> parseVodList(JSONArray responseArray) throws StalkerConfigException {
        ArrayList<LiveChannel> movieList = new ArrayList<>(responseArray.length());
        HashSet<Integer> usedIds = new HashSet<>();
        for (int i = 0; i < responseArray.length(); i++) {
            throwIfCancelled();
            JSONObject item = StalkerUtils.getJsonObject(responseArray, i);
            if (item == null) continue;
            String stringId = getFirstString(item, "id", "movie_id", "stream_id");
            String name = getFirstString(item, "name", "title");
            String cmd = getFirstString(item, "cmd", "command");
            if (stringId == null || name == null || cmd == null) continue;
            int id = uniqueId(stringId, "vod", usedIds);
            int yearInt = getIntField(item, 0, "year");
            Integer year = yearInt > 0 ? yearInt : null;
            movieList.add(new LiveChannel(stringId, id, name, cmd, getFirstString(item, "category_id", "genre_id", "category"), resolveUrl(getFirstString(item, "screenshot_uri", "cover", "logo", "poster")), resolveUrl(firstListItem(getFirstString(item, "backdrop_path", "backdrop", "screenshots"))), getFirstString(item, "description", "descr", "plot"), getFirstString(item, "rating", "kinopoisk_rating", "imdb_rating"), year, getFirstString(item, "director"), getFirstString(item, "actors", "cast"), getFirstString(item, "genres", "genre"), getFirstString(item, "duration", "time"), getFirstString(item, "releasedate", "release_date", "year"), extractTmdbId(getFirstString(item, "tmdb_id", "tmdb")), normalizeExtension(getFirstString(item, "container_extension", "extension", "cmd")), getIntField(item, 0, "added", "added_at", "created")));
        }
        return movieList;
    }

    /**
     * The channel id comes from the item itself or is inherited from the enclosing key. Programs
     * need a channel, a name and a positive start; others are dropped.
     */
    public final void parseEpgPrograms(String fallbackChannelId, ArrayList<EpgProgram> programs, JSONArray responseArray) {
        for (int i = 0; i < responseArray.length(); i++) {
            JSONObject programObject = StalkerUtils.getJsonObject(responseArray, i);
            if (programObject == null) continue;
            String channelId = getFirstString(programObject, "ch_id", "channel_id", "id_channel", "channel");
            if (channelId == null) channelId = fallbackChannelId;
            String name = getFirstString(programObject, "name", "title", "program");
            long start = getTimestamp(programObject, "start_timestamp", "start", "time", "begin");
            long stop = getTimestamp(programObject, "stop_timestamp", "stop", "time_to", "end");
            // A missing or non-increasing stop is rebuilt from the duration, or from one hour when
            // there is none. Start 1000 with duration "1800" gives stop 2800; with no duration it
            // gives 4600.
            if (stop <= start) {
                String durationString = StalkerUtils.firstNonEmptyString(programObject, "duration", "duration_seconds");
                long duration;
                if (durationString == null) {
                    duration = 0;
                } else {
                    try {
                        duration = Math.round(Double.parseDouble(durationString));
                    } catch (Exception ignored) {
                        duration = 0;
                    }
                }
                stop = start + (duration > 0 ? duration : 3600);
            }
            if (channelId != null && name != null && start > 0 && stop > start) {
                programs.add(new EpgProgram(start, stop, channelId, name, getFirstString(programObject, "descr", "description", "plot"), resolveUrl(getFirstString(programObject, "icon", "logo", "screenshot_uri"))));
            }
        }
    }

    // Walks nested EPG responses up to depth 5; a non-container key becomes the channel id for what lies below it.
    public final void collectEpgPrograms(Object source, String fallbackChannelId, ArrayList<EpgProgram> programs, Set<Object> seen, int depth) {
        // Nodes already seen, null values and anything deeper than five levels are ignored, which
        // stops cycles and unbounded recursion.
        if (source == null || source == JSONObject.NULL || depth > 5 || !seen.add(source)) return;
        if (source instanceof JSONArray) { parseEpgPrograms(fallbackChannelId, programs, (JSONArray) source); return; }
        if (!(source instanceof JSONObject)) return;
        JSONObject object = (JSONObject) source;
        // An object with both a start-like key and a name-like key is treated as a single program
        // rather than a container.
        if ((object.has("start_timestamp") || object.has("start") || object.has("time") || object.has("begin")) && (object.has("name") || object.has("title") || object.has("program"))) { JSONArray array = new JSONArray(); array.put(object); parseEpgPrograms(fallbackChannelId, programs, array); return; }
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String nextChannelId = fallbackChannelId;
            // Only the first non-container key on the path sets the channel id; deeper keys keep
            // it. In {"js":{"42":[...]}}, programs under "42" get channel 42 unless they carry
            // their own channel field.
            if (nextChannelId == null && key != null && !"js".equalsIgnoreCase(key) && !"data".equalsIgnoreCase(key) && !"items".equalsIgnoreCase(key) && !"programs".equalsIgnoreCase(key) && !"results".equalsIgnoreCase(key) && !"epg".equalsIgnoreCase(key) && !"epg_listings".equalsIgnoreCase(key)) nextChannelId = key;
            collectEpgPrograms(object.opt(key), nextChannelId, programs, seen, depth + 1);
        }
    }
}
