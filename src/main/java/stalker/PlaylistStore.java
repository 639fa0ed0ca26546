package stalker;

import android.content.Context;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.FilmProgressEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.StalkerStreamRefEntity;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * In-memory catalogue of one Stalker playlist: the published categories per type ("VOD", "SERIE",
 * "LIVE"), the items loaded per category, their paging state and the stream references made while
 * mapping. CatalogRegistry holds one per playlist; callers lock the instance around compound
 * updates.
 */
public final class PlaylistStore {
    public final long ownerId;
    public final long userId;
    public final long playlistId;
    public final Context context;
    public final String revision;
    public final AppDatabase database;
    public final StalkerMapper mapper;
    /** Items loaded per category, keyed by cacheKey(type, categoryId). */
    public final HashMap<String, List> categoryCache = new HashMap<>();
    /** Paging state per category: added is the next page to fetch, changed whether more remain. */
    public final HashMap<String, SyncStats> categoryStats = new HashMap<>();
    /** Stream references made by the mapper, keyed by "contentType:contentId". */
    public final HashMap<String, StalkerStreamRefEntity> streamRefs = new HashMap<>();

    private final HashMap<String, Long> loadedAt = new HashMap<>();
    private final HashMap<String, Integer> categoryTotals = new HashMap<>();
    private final HashMap<String, ListResult> publishedGroups = new HashMap<>();
    private final HashMap<String, Map<String, String>> categoryNames = new HashMap<>();
    private final HashMap<Long, Object> trackedItems = new HashMap<>();
    public final ArrayList<StalkerStreamRefEntity> pendingRefs = new ArrayList<>();
    private final ArrayList<ChaineTVEntity> channels = new ArrayList<>();
    private ChannelIndex channelIndex;
    private long epgUpdatedAt;
    private boolean closed;

    public PlaylistStore(long ownerId, long playlistId, Context context, String revision) {
        this.ownerId = ownerId;
        this.userId = ownerId;
        this.playlistId = playlistId;
        this.context = context;
        this.revision = revision;
        this.database = AppDatabase.getInstance(context);
        this.mapper = new StalkerMapper(context, ownerId, playlistId, new StreamRefSink() {
            @Override
            public void accept(StalkerStreamRefEntity ref) {
                addStreamRef(ref);
            }
        });
    }

    // ------------------------------------------------------------------ statics

    /** Key of one category's items: "VOD:12". */
    public static String cacheKey(String type, String categoryId) {
        return type + ":" + categoryId;
    }

    /**
     * Stable id for a category group: the same playlist, type and category always give the same
     * id. Ids are negative so they never meet the database's own row ids.
     */
    public static long buildGroupId(long playlistId, String type, String categoryId) {
        String seed = playlistId + "\n" + type + "\n" + categoryId;
        long bits = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits();
        return -((bits & 0x3FFFFFFFFFFFFFFFL) + 1L);
    }

    /** A fresh ArrayList with the elements of any list; null gives an empty list. */
    public static ArrayList toArrayList(List<?> items) {
        return items == null ? new ArrayList() : new ArrayList(items);
    }

    /** The GroupEntity elements of a list, in order; other elements and nulls are dropped. */
    public static ArrayList<GroupEntity> toGroupEntities(List<?> items) {
        ArrayList<GroupEntity> groups = new ArrayList<>();
        if (items != null) {
            for (Object item : items) {
                if (item instanceof GroupEntity) {
                    groups.add((GroupEntity) item);
                }
            }
        }
        return groups;
    }

    // ------------------------------------------------------------------ portal and lifecycle

    public final PortalClient getPortalClient() {
        return new PortalClient(StalkerSessions.getClient(context, playlistId));
    }

    /** Drops every cached item and category; a closed store is no longer served by the registry. */
    public final synchronized void close() {
        closed = true;
        categoryCache.clear();
        categoryStats.clear();
        loadedAt.clear();
        categoryTotals.clear();
        publishedGroups.clear();
        categoryNames.clear();
        trackedItems.clear();
        streamRefs.clear();
        pendingRefs.clear();
        channels.clear();
        channelIndex = null;
    }

    /** Writes the stream references made since the last commit to the database. */
    public final void commit() {
        ArrayList<StalkerStreamRefEntity> refs;
        synchronized (this) {
            if (pendingRefs.isEmpty()) {
                return;
            }
            refs = new ArrayList<>(pendingRefs);
            pendingRefs.clear();
        }
        database.stalkerStreamRefDao().saveAll(refs);
    }

    private synchronized void addStreamRef(StalkerStreamRefEntity ref) {
        if (ref == null) {
            return;
        }
        streamRefs.put(ref.contentType + ":" + ref.contentId, ref);
        pendingRefs.add(ref);
    }

    public final synchronized void markEpgUpdated() {
        epgUpdatedAt = System.currentTimeMillis();
    }

    /**
     * The portal's guide for the given channels as rows: each programme of a channel (matched by
     * the provider id of its stream reference) keyed by the channel's tvg id, or its id as text
     * when the tvg id is blank, with start and end in "yyyyMMddHHmmss Z" (UTC). The caller picks
     * the one airing now.
     */
    public final ArrayList<EPGEntity> loadCurrentPrograms(List<ChaineTVEntity> channels) throws StalkerConfigException {
        HashMap<String, String> keyByProviderId = new HashMap<>();
        synchronized (this) {
            for (ChaineTVEntity channel : channels) {
                StalkerStreamRefEntity ref = channel != null ? streamRefs.get("live:" + channel.id) : null;
                if (ref == null) {
                    continue;
                }
                String tvgId = channel.tvgId;
                keyByProviderId.put(ref.providerId, tvgId != null && !tvgId.trim().isEmpty() ? tvgId : String.valueOf(channel.id));
            }
        }
        ArrayList<EPGEntity> rows = new ArrayList<>();
        if (keyByProviderId.isEmpty()) {
            return rows;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (EpgProgram program : getPortalClient().getEpgPrograms()) {
            String key = program != null ? keyByProviderId.get(program.channelId) : null;
            if (key == null) {
                continue;
            }
            EPGEntity row = new EPGEntity();
            row.channelKey = key;
            row.programName = program.title;
            row.description = program.description != null ? program.description : "";
            row.startTime = format.format(new Date(program.start * 1000L));
            row.endTime = format.format(new Date(program.stop * 1000L));
            rows.add(row);
        }
        return rows;
    }

    /** The portal's guide rows for the channels (loadCurrentPrograms); none when the portal can't give them. */
    public final ArrayList<EPGEntity> filterChannels(List<ChaineTVEntity> channels) {
        try {
            return loadCurrentPrograms(channels);
        } catch (StalkerConfigException error) {
            return new ArrayList<>();
        }
    }

    // ------------------------------------------------------------------ categories

    private static String portalType(String type) {
        if ("LIVE".equals(type)) return "itv";
        if ("SERIE".equals(type)) return "series";
        return "vod";
    }

    /**
     * Asks the portal for the categories of one type, maps them to groups and publishes them.
     * The published list is returned.
     */
    public final ListResult fetchCategories(String type) throws StalkerConfigException {
        StalkerPortalClient client = StalkerSessions.getClient(context, playlistId);
        String portalType = portalType(type);
        Object response = client.invokeCommand(portalType,
                "itv".equals(portalType) ? "get_genres" : "get_categories",
                new LinkedHashMap<String, String>());
        ArrayList<Category> categories = PortalClient.parseCategories(response);
        ArrayList<GroupEntity> groups = new ArrayList<>(categories.size());
        LinkedHashMap<String, String> names = new LinkedHashMap<>();
        HashMap<String, Integer> totals = new HashMap<>();
        for (int index = 0; index < categories.size(); index++) {
            Category category = categories.get(index);
            groups.add(mapper.toGroup(category, type, index));
            names.put(category.categoryId, category.name);
            if (category.totalItems >= 0) {
                totals.put(cacheKey(type, category.categoryId), category.totalItems);
            }
        }
        ListResult result = new ListResult(groups, true);
        synchronized (this) {
            publishedGroups.put(type, result);
            categoryNames.put(type, names);
            for (Map.Entry<String, Integer> entry : totals.entrySet()) {
                // A total found while paging is kept over the portal's announced count.
                if (!categoryTotals.containsKey(entry.getKey())) {
                    categoryTotals.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return result;
    }

    /** The last published groups of a type; hasData is false while none were published. */
    public final synchronized ListResult getCategoryGroups(String type) {
        ListResult result = publishedGroups.get(type);
        return result != null ? result : ListResult.EMPTY;
    }

    /** Category id to portal name for the last published groups of a type. */
    public final synchronized Map<String, String> getCategoryMap(String type) {
        Map<String, String> names = categoryNames.get(type);
        return names != null ? names : Collections.<String, String>emptyMap();
    }

    /**
     * The groups of a type. When none were published yet they are fetched once; a portal error
     * then gives an empty list.
     */
    public final ArrayList<GroupEntity> getCategories(String type) {
        ListResult result = getCategoryGroups(type);
        if (!result.hasData) {
            try {
                result = fetchCategories(type);
            } catch (StalkerConfigException e) {
                return new ArrayList<>();
            }
        }
        return toGroupEntities(result.items);
    }

    /** Item count per group id for a type: the known total, else the number loaded. */
    public final synchronized Map<Long, Integer> groupItemCounts(String type) {
        HashMap<Long, Integer> counts = new HashMap<>();
        for (GroupEntity group : toGroupEntities(getCategoryGroups(type).items)) {
            String key = cacheKey(type, group.categoryId);
            Integer total = categoryTotals.get(key);
            if (total == null) {
                List cached = categoryCache.get(key);
                total = cached != null ? cached.size() : 0;
            }
            counts.put(group.id, total);
        }
        return counts;
    }

    /**
     * The published group of a type with that id. Groups are fetched once when the id is not
     * published; an unknown id throws.
     */
    public final GroupEntity getGroup(long groupId, String type) {
        GroupEntity group = findGroup(groupId, type);
        if (group == null) {
            getCategories(type);
            group = findGroup(groupId, type);
        }
        if (group == null) {
            throw new IllegalArgumentException("Unknown Stalker group " + groupId + " of type " + type);
        }
        return group;
    }

    private synchronized GroupEntity findGroup(long groupId, String type) {
        for (GroupEntity group : toGroupEntities(getCategoryGroups(type).items)) {
            if (group.id == groupId) {
                return group;
            }
        }
        return null;
    }

    /**
     * Drops everything loaded for a type. VOD and SERIE categories are fetched again; LIVE also
     * reloads the channel list from the portal.
     */
    public final void resetContent(String type) throws StalkerConfigException {
        synchronized (this) {
            String prefix = type + ":";
            removeKeys(categoryCache.keySet(), prefix);
            removeKeys(categoryStats.keySet(), prefix);
            removeKeys(loadedAt.keySet(), prefix);
            removeKeys(categoryTotals.keySet(), prefix);
            if ("LIVE".equals(type)) {
                channels.clear();
                channelIndex = null;
            }
        }
        fetchCategories(type);
        if ("LIVE".equals(type)) {
            loadChannels();
        }
    }

    private static void removeKeys(Collection<String> keys, String prefix) {
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().startsWith(prefix)) {
                iterator.remove();
            }
        }
    }

    private void loadChannels() throws StalkerConfigException {
        ArrayList<ChannelDescriptor> descriptors = getPortalClient().getLiveChannels();
        HashMap<String, GroupEntity> groupsByCategory = new HashMap<>();
        for (GroupEntity group : toGroupEntities(getCategoryGroups("LIVE").items)) {
            groupsByCategory.put(group.categoryId, group);
        }
        ArrayList<ChaineTVEntity> loaded = new ArrayList<>(descriptors.size());
        synchronized (this) {
            for (int index = 0; index < descriptors.size(); index++) {
                ChannelDescriptor descriptor = descriptors.get(index);
                GroupEntity group = groupsByCategory.get(descriptor.categoryId);
                // A channel outside every published category has no group to show it in.
                if (group == null) {
                    continue;
                }
                ChaineTVEntity channel = mapper.toChannel(descriptor, group, index + 1);
                loaded.add(channel);
                trackedItems.put((long) channel.id, channel);
            }
            channels.clear();
            channels.addAll(loaded);
            channelIndex = new ChannelIndex(loaded, groupsByCategory.values());
        }
    }

    // ------------------------------------------------------------------ paged VOD and series

    /** Whether the category was loaded no longer than maxAgeMs ago. */
    public final synchronized boolean isFresh(long maxAgeMs, String cacheKey) {
        Long time = loadedAt.get(cacheKey);
        return time != null && System.currentTimeMillis() - time <= maxAgeMs;
    }

    /** Replaces the items of one category and stamps it as loaded now. */
    public final synchronized void putCategory(String cacheKey, List items) {
        categoryCache.put(cacheKey, items);
        loadedAt.put(cacheKey, System.currentTimeMillis());
        for (Object item : items) {
            if (item instanceof FilmEntity) {
                trackedItems.put((long) ((FilmEntity) item).type, item);
            } else if (item instanceof SerieEntity) {
                trackedItems.put((long) ((SerieEntity) item).providerId, item);
            }
        }
    }

    public final synchronized void setCategoryTotal(int total, String type, String categoryId) {
        categoryTotals.put(cacheKey(type, categoryId), Math.max(0, total));
    }

    /** Remembers a fetched portal item under its local id until it is mapped and stored. */
    public final synchronized void trackItem(Object item, int id, String kind) {
        if (item != null) {
            trackedItems.put((long) id, item);
        }
    }

    /** The channel, film, series or raw portal item last seen under that local id, or null. */
    public final synchronized Object findItem(long itemId) {
        return trackedItems.get(itemId);
    }

    /** Readies a film category for paging from its first page; the next load fetches it. */
    public final void requestFilmGroup(long groupId) {
        requestGroup(groupId, "VOD");
    }

    /** Readies a series category for paging from its first page; the next load fetches it. */
    public final void requestSerieGroup(long groupId) {
        requestGroup(groupId, "SERIE");
    }

    private synchronized void requestGroup(long groupId, String type) {
        GroupEntity group = getGroup(groupId, type);
        String key = cacheKey(type, group.categoryId);
        SyncStats stats = new SyncStats();
        stats.changed = true;
        stats.added = 1;
        categoryStats.put(key, stats);
        categoryCache.put(key, new ArrayList());
        loadedAt.put(key, System.currentTimeMillis());
    }

    /** The known number of items of a group: its total, else the number loaded. */
    public final synchronized int getTotalCount(long groupId, String type) {
        GroupEntity group = findGroup(groupId, type);
        if (group == null) {
            return 0;
        }
        String key = cacheKey(type, group.categoryId);
        List cached = categoryCache.get(key);
        int loaded = cached != null ? cached.size() : 0;
        Integer total = categoryTotals.get(key);
        return total != null ? Math.max(total, loaded) : loaded;
    }

    /** Whether more pages of the group remain to be fetched. */
    public final synchronized boolean hasMore(long groupId, String type) {
        GroupEntity group = findGroup(groupId, type);
        if (group == null) {
            return false;
        }
        SyncStats stats = categoryStats.get(cacheKey(type, group.categoryId));
        return stats != null && stats.changed;
    }

    public final synchronized ArrayList<FilmEntity> getFilms(long groupId) {
        return (ArrayList<FilmEntity>) groupItems(groupId, "VOD");
    }

    public final synchronized ArrayList<SerieEntity> getSeries(long groupId) {
        return (ArrayList<SerieEntity>) groupItems(groupId, "SERIE");
    }

    private ArrayList groupItems(long groupId, String type) {
        GroupEntity group = findGroup(groupId, type);
        if (group == null) {
            return new ArrayList();
        }
        return toArrayList(categoryCache.get(cacheKey(type, group.categoryId)));
    }

    /** Film progress of this playlist's owner, keyed by film id. */
    public final HashMap<Integer, FilmProgressEntity> getFilmProgressMap() {
        HashMap<Integer, FilmProgressEntity> map = new HashMap<>();
        ArrayList rows = database.filmProgressDao().getFilmProgressForUser(userId, playlistId);
        if (rows != null) {
            for (Object row : rows) {
                FilmProgressEntity progress = (FilmProgressEntity) row;
                if (progress != null && !progress.isDeleted) {
                    map.put(progress.filmId, progress);
                }
            }
        }
        return map;
    }

    private synchronized ArrayList allItems(String type) {
        ArrayList items = new ArrayList();
        String prefix = type + ":";
        for (Map.Entry<String, List> entry : categoryCache.entrySet()) {
            if (entry.getKey().startsWith(prefix) && entry.getValue() != null) {
                items.addAll(entry.getValue());
            }
        }
        return items;
    }

    private static boolean matches(String text, String query) {
        if (query == null || query.trim().isEmpty()) {
            return true;
        }
        return text != null
                && text.toLowerCase(Locale.ROOT).contains(query.trim().toLowerCase(Locale.ROOT));
    }

    /** Loaded films whose title contains the query, ignoring case. */
    public final ArrayList<FilmEntity> findFilms(String query) {
        ArrayList<FilmEntity> result = new ArrayList<>();
        HashSet<Integer> seen = new HashSet<>();
        for (Object item : allItems("VOD")) {
            FilmEntity film = (FilmEntity) item;
            if (film != null && matches(film.title, query) && seen.add(film.type)) {
                result.add(film);
            }
        }
        return result;
    }

    /** Loaded series whose title contains the query, ignoring case. */
    public final ArrayList<SerieEntity> findSeries(String query) {
        ArrayList<SerieEntity> result = new ArrayList<>();
        HashSet<Integer> seen = new HashSet<>();
        for (Object item : allItems("SERIE")) {
            SerieEntity serie = (SerieEntity) item;
            if (serie != null && matches(serie.title, query) && seen.add(serie.providerId)) {
                result.add(serie);
            }
        }
        return result;
    }

    /** Loaded films with one of the ids (Integer, or a number as text), in the order of ids. */
    public final ArrayList<FilmEntity> findFilmsByIds(List ids) {
        HashMap<Integer, FilmEntity> byId = new HashMap<>();
        for (Object item : allItems("VOD")) {
            FilmEntity film = (FilmEntity) item;
            if (film != null) byId.putIfAbsent(film.type, film);
        }
        ArrayList<FilmEntity> result = new ArrayList<>();
        for (Object id : ids) {
            Integer key = toIntId(id);
            FilmEntity film = key != null ? byId.get(key) : null;
            if (film != null) result.add(film);
        }
        return result;
    }

    /** Loaded series with one of the ids (Integer, or a number as text), in the order of ids. */
    public final ArrayList<SerieEntity> findSeriesByIds(List ids) {
        HashMap<Integer, SerieEntity> byId = new HashMap<>();
        for (Object item : allItems("SERIE")) {
            SerieEntity serie = (SerieEntity) item;
            if (serie != null) byId.putIfAbsent(serie.providerId, serie);
        }
        ArrayList<SerieEntity> result = new ArrayList<>();
        for (Object id : ids) {
            Integer key = toIntId(id);
            SerieEntity serie = key != null ? byId.get(key) : null;
            if (serie != null) result.add(serie);
        }
        return result;
    }

    /** The loaded film with that id, or null. */
    public final FilmEntity getFilmById(int filmId) {
        ArrayList<FilmEntity> found = findFilmsByIds(Collections.singletonList(filmId));
        return found.isEmpty() ? null : found.get(0);
    }

    /** The loaded series with that id, or null. */
    public final SerieEntity getSerieById(int serieId) {
        ArrayList<SerieEntity> found = findSeriesByIds(Collections.singletonList(serieId));
        return found.isEmpty() ? null : found.get(0);
    }

    private static Integer toIntId(Object id) {
        if (id instanceof Number) {
            return ((Number) id).intValue();
        }
        if (id != null) {
            try {
                return Integer.valueOf(id.toString().trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return null;
    }

    /**
     * The portal's episodes of a loaded series as episode rows of this playlist, in portal order,
     * with serie_id set to the series' id. Their stream references are written like a refresh
     * writes its own. Empty when the series was not loaded here or the portal call fails.
     */
    public final ArrayList<EpisodeEntity> loadEpisodes(SerieEntity serie) {
        ArrayList<EpisodeEntity> result = new ArrayList<>();
        StalkerStreamRefEntity seriesRef;
        synchronized (this) {
            seriesRef = serie != null ? streamRefs.get("series:" + serie.providerId) : null;
        }
        if (seriesRef == null || seriesRef.providerId == null) {
            return result;
        }
        ArrayList<Episode> episodes;
        try {
            episodes = getPortalClient().getSeriesEpisodes(playlistId, seriesRef.providerId);
        } catch (StalkerConfigException e) {
            return result;
        }
        for (int i = 0; i < episodes.size(); i++) {
            EpisodeEntity entity = mapper.toEpisode(episodes.get(i), i, null);
            entity.serieId = String.valueOf(serie.providerId);
            result.add(entity);
        }
        commit();
        return result;
    }

    /** Up to limit loaded films, newest first by the time they were added. */
    public final ArrayList<FilmEntity> recentMovies(int limit) {
        ArrayList<FilmEntity> films = findFilms(null);
        Collections.sort(films, (a, b) -> Long.compare(b.addedTime, a.addedTime));
        return limit >= 0 && films.size() > limit ? new ArrayList<>(films.subList(0, limit)) : films;
    }

    // ------------------------------------------------------------------ live channels

    /** The loaded channels indexed by id, group and category; null while none are loaded. */
    public final synchronized ChannelIndex getChannelIndex() {
        return channelIndex;
    }

    /** A copy of the loaded channels, in load order. */
    public final synchronized ArrayList<ChaineTVEntity> getChannels() {
        return new ArrayList<>(channels);
    }

    public final synchronized ChaineTVEntity getChannel(int channelId) {
        for (ChaineTVEntity channel : channels) {
            if (channel.id == channelId) {
                return channel;
            }
        }
        return null;
    }

    /** Loaded channels with one of the ids, in the order of ids; unknown ids are skipped. */
    public final synchronized ArrayList<ChaineTVEntity> getChannelsByIds(List ids) {
        ArrayList<ChaineTVEntity> result = new ArrayList<>();
        for (Object id : ids) {
            Integer key = toIntId(id);
            ChaineTVEntity channel = key != null ? getChannel(key) : null;
            if (channel != null) result.add(channel);
        }
        return result;
    }

    /** Each stored channel as the loaded channel with its id; one not loaded stays as stored. */
    public final synchronized ArrayList<ChaineTVEntity> resolveAll(List<ChaineTVEntity> stored) {
        ArrayList<ChaineTVEntity> result = new ArrayList<>(stored.size());
        for (ChaineTVEntity channel : stored) {
            ChaineTVEntity loaded = getChannel(channel.id);
            result.add(loaded != null ? loaded : channel);
        }
        return result;
    }

    public final synchronized List<ChaineTVEntity> getGroupChannels(long groupId) {
        ArrayList<ChaineTVEntity> result = new ArrayList<>();
        for (ChaineTVEntity channel : channels) {
            if (channel.lastSeen != null && channel.lastSeen == groupId) {
                result.add(channel);
            }
        }
        return result;
    }

    /** Loaded channels whose name contains the query, ignoring case. */
    public final synchronized ArrayList<ChaineTVEntity> findChannels(String query) {
        ArrayList<ChaineTVEntity> result = new ArrayList<>();
        for (ChaineTVEntity channel : channels) {
            if (matches(channel.name, query)) {
                result.add(channel);
            }
        }
        return result;
    }
}
