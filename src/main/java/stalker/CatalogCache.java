/*
 * Caches a provider catalog per account on disk: category lists and per-category counts go as JSON
 * strings into SharedPreferences, and channels as gzipped JSON in the no-backup files directory.
 * Every record is wrapped by buildMeta with a version, the source tag and a load time, and
 * isCurrentVersion rejects any record whose version or source differs, so readers return null or
 * an empty map instead of stale data. Both locks are static and so serialize access across all
 * instances. toJson writes channels in the shape parseChannel reads back.
 */
package stalker;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AtomicFile;

import app.net.CandidateList;
import app.recording.NamedThreadFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CatalogCache {
    /**
     * Raising this makes every previously stored record fail isCurrentVersion.
     */
    private static final int VERSION = 1;
    /**
     * A 32 MiB cap, compared against the count of decoded chars read so far.
     */
    private static final long MAX_CHANNELS_CACHE_BYTES = 32L * 1024L * 1024L;
    /**
     * One thread, so submitted tasks run one at a time in submission order.
     */
    public static final ExecutorService EXECUTOR =
            Executors.newSingleThreadExecutor(new NamedThreadFactory(10));

    public final SharedPreferences prefs;
    public final File directory;
    /**
     * Part of every preference key and of the channel file name, so accounts never read each
     * other's data.
     */
    public final long accountId;
    public final String sourceTag;
    public static final Object cacheReadLock = new Object();
    public static final Object cacheWriteLock = new Object();

    public CatalogCache(Context context, String sourceTag, long accountId) {
        Context applicationContext = context.getApplicationContext();
        // Falls back to the given context when getApplicationContext returns null.
        Context safeContext = applicationContext != null ? applicationContext : context;
        this.prefs = safeContext.getSharedPreferences("stalker_catalog_metadata_cache", Context.MODE_PRIVATE);
        this.directory = new File(safeContext.getNoBackupFilesDir(), "stalker_catalog_cache");
        this.accountId = accountId;
        this.sourceTag = sourceTag;
    }

    /**
     * All-or-nothing: returns null if the entry is missing, unparseable, of another version or
     * source, has no items array, or holds any entry without a non-empty id and name; order
     * defaults to the array index and totalItems to -1.
     */
    public final CandidateList readCategories(String kind) {
        synchronized (cacheReadLock) {
            String raw = prefs.getString(categoryKey(kind), null);
            JSONObject root = null;
            try {
                if (raw != null && !raw.isEmpty()) {
                    root = new JSONObject(raw);
                }
            } catch (Exception ignored) {
            }
            if (!isCurrentVersion(root)) {
                return null;
            }
            JSONArray array = root.optJSONArray("items");
            if (array == null) {
                return null;
            }
            ArrayList items = new ArrayList(array.length());
            boolean corrupt = false;
            for (int index = 0; index < array.length(); index++) {
                JSONObject object = array.optJSONObject(index);
                if (object == null) {
                    corrupt = true;
                    continue;
                }
                String id = optNonEmptyString(object, "id");
                String name = optNonEmptyString(object, "name");
                if (id == null || name == null) {
                    corrupt = true;
                    continue;
                }
                items.add(new Category(
                        id,
                        name,
                        object.optInt("order", index),
                        object.optInt("totalItems", -1)
                ));
            }
            // One bad entry discards the whole list, unlike readChannels, which drops bad entries
            // one at a time.
            if (corrupt) {
                return null;
            }
            return new CandidateList(1, root.optLong("loadedAt", 0L), items);
        }
    }

    /**
     * Returns null on a missing, unreadable, oversized, gzip-corrupt or outdated file, or when no
     * entry parses; invalid channels are skipped singly.
     */
    public final CandidateList readChannels() {
        synchronized (cacheWriteLock) {
            File file = channelsFile();
            if (!file.isFile()) {
                return null;
            }
            AtomicFile atomicFile = new AtomicFile(file);
            FileInputStream input = null;
            JSONObject root = null;
            try {
                input = atomicFile.openRead();
                try (InputStreamReader reader = new InputStreamReader(
                        new GZIPInputStream(input), StandardCharsets.UTF_8);
                     BufferedReader bufferedReader = new BufferedReader(reader)) {
                    StringBuilder body = new StringBuilder();
                    char[] buffer = new char[8_192];
                    int count;
                    while ((count = bufferedReader.read(buffer)) >= 0) {
                        // For example, 33,550,000 chars already read plus a full 8,192-char buffer
                        // passes 33,554,432, so the read stops with null; the finally block still
                        // closes the stream.
                        if (body.length() + count > MAX_CHANNELS_CACHE_BYTES) {
                            return null;
                        }
                        body.append(buffer, 0, count);
                    }
                    root = new JSONObject(body.toString());
                }
            } catch (Exception ignored) {
            } finally {
                // Closes the raw stream when the GZIPInputStream constructor throws before the
                // reader chain takes it over.
                if (input != null) {
                    try { input.close(); } catch (Exception ignored) {}
                }
            }
            // root stays null after any read, gzip or JSON failure, so this check covers those
            // cases too.
            if (!isCurrentVersion(root)) {
                return null;
            }
            JSONArray array = root.optJSONArray("items");
            if (array == null) {
                return null;
            }
            ArrayList items = new ArrayList(array.length());
            for (int index = 0; index < array.length(); index++) {
                ChannelDescriptor channel = parseChannel(array.optJSONObject(index));
                if (channel != null) {
                    items.add(channel);
                }
            }
            if (items.isEmpty()) {
                return null;
            }
            long loadedAt = root.optLong("loadedAt", 0L);
            long elapsed = Math.max(0L, System.currentTimeMillis() - loadedAt);
            return new CandidateList(2, loadedAt, items);
        }
    }

    /**
     * Never returns null: outdated or missing data gives an empty map, counts are clamped to at
     * least 0, and non-numeric values read as 0.
     */
    public final Map readCounts(String kind) {
        synchronized (cacheReadLock) {
            String raw = prefs.getString(countsKey(kind), null);
            JSONObject root = null;
            try {
                if (raw != null && !raw.isEmpty()) {
                    root = new JSONObject(raw);
                }
            } catch (Exception ignored) {
            }
            if (!isCurrentVersion(root)) {
                return java.util.Collections.emptyMap();
            }
            JSONObject counts = root.optJSONObject("counts");
            if (counts == null) {
                return java.util.Collections.emptyMap();
            }
            Map result = new HashMap<>();
            JSONArray keys = counts.names();
            if (keys == null) {
                return result;
            }
            for (int index = 0; index < keys.length(); index++) {
                String key = keys.optString(index, null);
                if (key != null && counts.has(key)) {
                    result.put(key, Math.max(0, counts.optInt(key, 0)));
                }
            }
            return result;
        }
    }

    /**
     * Keys must be Strings and values Integers; any other type makes a cast throw and the whole
     * write is silently dropped. Null keys or values are skipped, negatives stored as 0, loadedAt
     * is set to now, and apply persists asynchronously.
     */
    public final void writeCounts(String kind, HashMap counts) {
        synchronized (cacheReadLock) {
            try {
                JSONObject object = new JSONObject();
                Iterator iterator = counts.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    if (entry.getKey() != null && entry.getValue() != null) {
                        object.put(
                                (String) entry.getKey(),
                                Math.max(0, ((Integer) entry.getValue()).intValue())
                        );
                    }
                }
                JSONObject root = buildMeta(System.currentTimeMillis());
                root.put("counts", object);
                prefs.edit().putString(countsKey(kind), root.toString()).apply();
                return;
            } catch (Exception ignored) {
                return;
            }
        }
    }

    /**
     * Writes version and source for isCurrentVersion, and loadedAt for the readers.
     */
    public final JSONObject buildMeta(long time) throws JSONException {
        JSONObject root = new JSONObject();
        root.put("version", VERSION);
        root.put("source", sourceTag);
        root.put("loadedAt", time);
        return root;
    }

    public final boolean isCurrentVersion(JSONObject root) {
        return root != null
                && root.optInt("version", -1) == VERSION
                && sourceTag.equals(root.optString("source", ""));
    }

    /**
     * For example, account 42 maps to channels_42.json.gz inside directory.
     */
    public final File channelsFile() {
        return new File(directory, "channels_" + accountId + ".json.gz");
    }

    /**
     * Categories and counts use separate keys, e.g. categories_42_live and counts_42_live for
     * account 42 and kind live.
     */
    private String categoryKey(String kind) {
        return "categories_" + accountId + "_" + kind;
    }

    private String countsKey(String kind) {
        return "counts_" + accountId + "_" + kind;
    }

    /**
     * Optional fields are written as JSONObject.NULL rather than left out; parseChannel reads both
     * forms back as null.
     */
    public static JSONObject toJson(ChannelDescriptor channel) throws JSONException {
        JSONObject object = new JSONObject()
                .put("providerId", channel.providerId)
                .put("localId", channel.localId)
                .put("name", channel.name)
                .put("command", channel.command)
                .put("number", channel.number)
                .put("archiveAvailable", channel.archiveAvailable)
                .put("archiveDays", channel.archiveDays);
        object.put("logo", channel.logo == null ? JSONObject.NULL : channel.logo);
        object.put("categoryId", channel.categoryId == null ? JSONObject.NULL : channel.categoryId);
        object.put("xmltvId", channel.xmltvId == null ? JSONObject.NULL : channel.xmltvId);
        object.put("extension", channel.extension == null ? JSONObject.NULL : channel.extension);
        return object;
    }

    /**
     * Rejects an entry without a non-empty providerId, name or command, or with localId 0 or
     * missing; archiveDays is clamped to at least 0.
     */
    public static ChannelDescriptor parseChannel(JSONObject object) {
        if (object == null) {
            return null;
        }
        String providerId = optNonEmptyString(object, "providerId");
        String name = optNonEmptyString(object, "name");
        String command = optNonEmptyString(object, "command");
        int localId = object.optInt("localId", 0);
        if (providerId == null || name == null || command == null || localId == 0) {
            return null;
        }
        return new ChannelDescriptor(
                providerId,
                localId,
                name,
                command,
                optNonEmptyString(object, "logo"),
                optNonEmptyString(object, "categoryId"),
                optNonEmptyString(object, "xmltvId"),
                optNonEmptyString(object, "extension"),
                object.optInt("number", 0),
                object.optBoolean("archiveAvailable", false),
                Math.max(0, object.optInt("archiveDays", 0))
        );
    }

    /**
     * isNull is true both for a missing key and for JSON null; optString turns other values into
     * text, so the number 5 yields 5.
     */
    public static String optNonEmptyString(JSONObject object, String key) {
        if (object.isNull(key)) {
            return null;
        }
        String value = object.optString(key, null);
        return value == null || value.isEmpty() ? null : value;
    }
}
