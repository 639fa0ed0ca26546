package app.cache2;

import android.content.Context;
import android.text.TextUtils;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.entity.ChannelTvgIdOverrideEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wavetvplayer.R;

import app.core.StringUtils;
import app.ratings.XtreamApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Loads one playlist's content into the database: the state its background steps share (context,
 * database, user and playlist scope, the executor the saves are queued on) and the helpers those
 * steps call back into.
 */
public final class ChannelLoader {

    /** Rows written per transaction by writeInBatches. */
    public static final int WRITE_BATCH_SIZE = 500;

    public final Context context;
    public final AppDatabase database;
    public final long userId;
    public final long playlistId;
    /** Third scope value of the channel/film/series lookups (ListMapper, ChannelSyncRunnable). */
    public volatile long syncTime;
    /** ContentSaveTask runs queued by HashDispatchCallback go here, one at a time. */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** The Xtream client whose live stream urls buildChannelEntity gives the channels. */
    public XtreamApiClient client;

    public ChannelLoader(Context context, AppDatabase database, long userId, long playlistId) {
        this.context = context;
        this.database = database;
        this.userId = userId;
        this.playlistId = playlistId;
    }

    /** The incoming value when it is non-empty, otherwise the stored one. */
    public static String coalesce(String value, String fallback) {
        return !TextUtils.isEmpty(value) ? value : fallback;
    }

    public static String trimOrEmpty(String value) {
        return value == null ? "" : value.trim();
    }

    /** Category id of an Xtream stream item, null when absent. */
    public static String getCategoryId(JSONObject item) {
        if (item == null || item.isNull("category_id")) {
            return null;
        }
        String id = item.optString("category_id", "").trim();
        return id.isEmpty() ? null : id;
    }

    /** A new entity with every field of the given channel, so the copy can change without the stored one. */
    public static ChaineTVEntity copyEntity(ChaineTVEntity source) {
        ChaineTVEntity copy = new ChaineTVEntity();
        copy.id = source.id;
        copy.playlistId = source.playlistId;
        copy.sourceId = source.sourceId;
        copy.lastSeen = source.lastSeen;
        copy.position = source.position;
        copy.name = source.name;
        copy.logoUrl = source.logoUrl;
        copy.streamUrl = source.streamUrl;
        copy.category = source.category;
        copy.scaleMode = source.scaleMode;
        copy.tvgId = source.tvgId;
        copy.visibility = source.visibility;
        copy.number = source.number;
        copy.epgName = source.epgName;
        copy.previousNumber = source.previousNumber;
        copy.quality = source.quality;
        copy.lastPosition = source.lastPosition;
        copy.hidden = source.hidden;
        copy.sortIndex = source.sortIndex;
        copy.customName = source.customName;
        copy.groupName = source.groupName;
        copy.favorite = source.favorite;
        return copy;
    }

    /**
     * Puts the user's tvg-id override (local channel id -> tvg id, from loadOverrideMap) on the
     * channel. A channel without a non-empty override keeps its own tvg id.
     */
    public static void applyMappedNames(ChaineTVEntity channel, Map overrides) {
        if (channel == null || overrides == null) {
            return;
        }
        String tvgId = (String) overrides.get(channel.id);
        if (!TextUtils.isEmpty(tvgId)) {
            channel.setTvgId(tvgId);
        }
    }

    /**
     * The tvg-id overrides of this loader's user for a playlist, keyed by local channel id. The
     * last row of a channel wins; values are trimmed and lower-cased as the EPG matcher reads them.
     */
    public HashMap loadOverrideMap(long playlistId) {
        HashMap<Integer, String> overrides = new HashMap<>();
        if (database == null || playlistId <= 0L) {
            return overrides;
        }
        List rows = database.channelTvgIdOverrideDao().getTvgIdOverrides(userId, playlistId);
        for (Object item : rows) {
            ChannelTvgIdOverrideEntity row = (ChannelTvgIdOverrideEntity) item;
            if (row != null && row.localChannelId > 0) {
                overrides.put(row.localChannelId, row.tvgId == null ? "" : row.tvgId.trim().toLowerCase(Locale.ROOT));
            }
        }
        return overrides;
    }

    /**
     * Writes queued channels and their content hashes, WRITE_BATCH_SIZE rows per transaction: new
     * channels are upserted, changed ones updated, and the hash rows saved after them. The lists
     * are left as they are; the caller clears them once this returns. Only channel writes (kind 1)
     * are queued this way.
     */
    public static void writeInBatches(ArrayList inserts, ArrayList updates, ArrayList hashes, SyncContext target) {
        if (target.kind != 1) {
            return;
        }
        AppDatabase db = target.database;
        for (int start = 0; start < inserts.size(); start += WRITE_BATCH_SIZE) {
            List part = new ArrayList(inserts.subList(start, Math.min(inserts.size(), start + WRITE_BATCH_SIZE)));
            db.runInTransaction(() -> db.channelDao().updateAll(part));
        }
        for (int start = 0; start < updates.size(); start += WRITE_BATCH_SIZE) {
            ArrayList part = new ArrayList(updates.subList(start, Math.min(updates.size(), start + WRITE_BATCH_SIZE)));
            db.runInTransaction(() -> db.channelDao().updateList(part));
        }
        for (int start = 0; start < hashes.size(); start += WRITE_BATCH_SIZE) {
            List part = new ArrayList(hashes.subList(start, Math.min(hashes.size(), start + WRITE_BATCH_SIZE)));
            db.runInTransaction(() -> target.hashDao.insertAll(part));
        }
    }

    /** Every 5000 items read, the API client's response cache is emptied, so a long list does not keep its pages. */
    public static void maybeClearCache(int processed) {
        if (processed > 0 && processed % 5000 == 0) {
            XtreamApiClient.responseCache.evictAll();
        }
    }

    /** The category's name from the categories read (id -> name), else the item's own, else the default group. */
    public String resolveCategoryName(String categoryId, JSONObject item, HashMap categoryNames, CacheState state) {
        String name = categoryId != null ? (String) categoryNames.get(categoryId) : null;
        if (TextUtils.isEmpty(name)) {
            name = trimOrEmpty(item.optString("category_name", ""));
        }
        return name.isEmpty() ? context.getString(R.string.default_other_group) : name;
    }

    /** The playlist's LIVE group of a category, found or created once per run and kept in groupIndex. */
    public GroupEntity resolveGroup(String categoryId, String categoryName, CacheState state, HashMap groupIndex) {
        String key = categoryId != null ? categoryId : "";
        GroupEntity group = (GroupEntity) groupIndex.get(key);
        if (group == null) {
            group = database.groupDao().getOrCreateGroup(playlistId, key, categoryName, "LIVE", userId, true);
            if (group != null) {
                groupIndex.put(key, group);
            }
        }
        return group;
    }

    /** A channel of an Xtream live stream item, as the first import stores it, in the given group and place. */
    public ChaineTVEntity buildChannelEntity(JSONObject item, HashMap categoryNames, long userId, long playlistId, long groupId, int position) {
        int streamId = item.optInt("stream_id", -1);
        String name = trimOrEmpty(item.optString("name", ""));
        if (name.isEmpty()) {
            name = context.getString(R.string.default_unknown_content);
        }
        String categoryId = getCategoryId(item);
        String groupName = categoryId != null ? (String) categoryNames.get(categoryId) : null;
        ChaineTVEntity channel = new ChaineTVEntity();
        channel.id = streamId;
        channel.playlistId = userId;
        channel.sourceId = playlistId;
        channel.lastSeen = groupId;
        channel.setName(name);
        channel.streamUrl = client != null ? client.liveStreamUrl(streamId) : "";
        channel.logoUrl = item.optString("stream_icon", "");
        channel.setTvgId(StringUtils.resolveTvgId(item.optString("epg_channel_id", null), item.optString("tvg_id", null), name, Integer.toString(streamId)));
        channel.groupName = TextUtils.isEmpty(groupName) ? context.getString(R.string.default_other_group) : groupName;
        channel.visibility = item.optInt("tv_archive", 0);
        channel.number = item.optInt("tv_archive_duration", 0);
        channel.lastPosition = position;
        channel.previousNumber = position;
        channel.position = 0;
        channel.favorite = false;
        return channel;
    }
}
