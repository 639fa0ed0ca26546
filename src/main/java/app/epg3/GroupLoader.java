/*
 * Either builds a channel from an EPG search hit or loads the next page of a film or series
 * category from a portal-backed PlaylistStore. Kinds 0, 1 and 2 all call buildChannel on the
 * SearchResultAdapter and wrap the result in a ChannelHolder. Kind 3, for a FilmsActivity, locks
 * the store, fetches one page when the cached category is fresh and marked changed, appends only
 * ids not yet cached, writes back the merged list and SyncStats, and returns a LoadResult with the
 * store's total, the parentally filtered new items and the hasMore flag.
 */
package app.epg3;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.dao.SerieProgressDao;
import com.albevo.wave_iptv.entity.FilmProgressEntity;
import com.albevo.wave_iptv.entity.GroupEntity;

import app.groups.ParentalFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;

import stalker.CatalogRegistry;
import stalker.DefaultRecord;
import stalker.LiveChannel;
import stalker.PlaylistStore;
import stalker.PortalClient;
import stalker.StalkerMapper;
import stalker.SyncStats;

public final class GroupLoader implements Callable {
    /**
     * repository holds the SearchResultAdapter or the FilmsActivity and payload the EPGEntity or
     * the content type string; providerId and groupId carry playlist id and clicked EPG event for
     * kinds 0 to 2, and playlist id and group id for kind 3.
     */
    public final Object repository;
    public final Object payload;
    public final long providerId;
    public final long groupId;
    public final int kind;


    // kinds 0 to 2 build a channel from an EPG entry
    public GroupLoader(SearchResultAdapter searchResultAdapter, EPGEntity item, long playlistId, long clickedEpgEvent, int kind) {
        this.kind = kind;
        this.repository = searchResultAdapter;
        this.payload = item;
        this.providerId = playlistId;
        this.groupId = clickedEpgEvent;
    }

    // kind 3 loads the next page of a film or series group
    public GroupLoader(FilmsActivity filmsActivity, long id, String type, long groupId) {
        this.kind = 3;
        this.repository = filmsActivity;
        this.providerId = id;
        this.payload = type;
        this.groupId = groupId;
    }

    @Override
    public Object call() throws Exception {
        String type;
        String categoryId;
        List list;
        switch (this.kind) {
            case 0: {
                SearchResultAdapter searchResultAdapter = (SearchResultAdapter) this.repository;
                EPGEntity item = (EPGEntity) this.payload;
                long playlistId = this.providerId;
                long clickedEpgEvent = this.groupId;
                return new ChannelHolder(searchResultAdapter.buildChannel(item, playlistId, clickedEpgEvent));
            }
            case 1: {
                SearchResultAdapter searchResultAdapter = (SearchResultAdapter) this.repository;
                EPGEntity item = (EPGEntity) this.payload;
                long playlistId = this.providerId;
                long clickedEpgEvent = this.groupId;
                return new ChannelHolder(searchResultAdapter.buildChannel(item, playlistId, clickedEpgEvent));
            }
            case 2: {
                SearchResultAdapter searchResultAdapter = (SearchResultAdapter) this.repository;
                EPGEntity item = (EPGEntity) this.payload;
                long playlistId = this.providerId;
                long clickedEpgEvent = this.groupId;
                return new ChannelHolder(searchResultAdapter.buildChannel(item, playlistId, clickedEpgEvent));
            }
            default: {
                FilmsActivity filmsActivity = (FilmsActivity) this.repository;
                long playlistId = this.providerId;
                String contentType = (String) this.payload;
                long groupId = this.groupId;
                PlaylistStore store = CatalogRegistry.getOrCreate(filmsActivity.getApplicationContext(), playlistId);
                ArrayList results = new ArrayList();
                // The type is matched ignoring case: "films" takes the VOD path, "series" the
                // SERIE path, and anything else returns at once with the activity's loadedCount
                // and an empty list without touching the store.
                if ("films".equalsIgnoreCase(contentType)) {
                    // Read, fetch and write-back all run under the store's monitor, so loads
                    // synchronized on the same store instance cannot interleave their merges of
                    // one category.
                    synchronized (store) {
                        GroupEntity group = store.getGroup(groupId, "VOD");
                        String cacheKey = PlaylistStore.cacheKey("VOD", group.categoryId);
                        List cached = store.categoryCache.get(cacheKey);

                        // A page is fetched only when the category is cached and isFresh accepts
                        // it for the 1800000 window; otherwise requestFilmGroup is called and this
                        // call returns no items.
                        if (cached != null && store.isFresh(1800000L, cacheKey)) {
                            SyncStats syncStats = store.categoryStats.get(cacheKey);

                            // Even a fresh cache yields nothing unless its SyncStats exist with
                            // changed set, and this method clears that flag once a page brings no
                            // new items or the cache reaches the known total.
                            if (syncStats != null && syncStats.changed) {
                                // syncStats.added serves as the offset passed to fetchPage and is
                                // advanced by one after each fetch; an offset of 2 fetches with 2
                                // and leaves 3 for the next call.
                                int offset = syncStats.added;
                                PortalClient portalClient = store.getPortalClient();
                                androidx.leanback.widget.k2_2 fetchedPage = portalClient.fetchPage(offset, "vod", group.categoryId, "number");
                                ArrayList parsedFilms = portalClient.parseVodList((JSONArray) fetchedPage.d);
                                int total = fetchedPage.b;
                                int pageSize = fetchedPage.c;
                                List pageItems = Collections.unmodifiableList(new ArrayList(parsedFilms));
                                HashMap progressMap = store.getFilmProgressMap();
                                // knownIds is seeded with the type field of every cached film, so
                                // a page item is kept only if its id is neither cached nor
                                // repeated earlier in the page; cached ids {5, 8} and page ids 8,
                                // 9, 9 keep one item, for 9.
                                HashSet knownIds = new HashSet();
                                Iterator cachedIterator = cached.iterator();
                                while (cachedIterator.hasNext()) {
                                    knownIds.add(((FilmEntity) cachedIterator.next()).type);
                                }
                                ArrayList newItems = new ArrayList();
                                list = newItems;
                                Iterator pageIterator = pageItems.iterator();

                                while (pageIterator.hasNext()) {
                                    LiveChannel liveChannel = (LiveChannel) pageIterator.next();
                                    // trackItem runs for every page item, including duplicates
                                    // that are left out of the result.
                                    store.trackItem(liveChannel, liveChannel.id, "vod");
                                    if (knownIds.add(liveChannel.id)) {
                                        // Progress for each new film is looked up by its id in a
                                        // map read once per fetch, and is null when the map has no
                                        // entry.
                                        newItems.add(store.mapper.toFilm(liveChannel, group, (FilmProgressEntity) progressMap.get(Integer.valueOf(liveChannel.id))));
                                    }
                                }


                                // After commit, a new list of the cached items followed by the new
                                // ones is stored under the key; the cached list object itself is
                                // not modified.
                                store.commit();
                                ArrayList merged = new ArrayList(cached.size() + newItems.size());
                                merged.addAll(cached);
                                merged.addAll(newItems);
                                store.putCategory(cacheKey, merged);
                                int size = merged.size();
                                int newCount = newItems.size();
                                // added moves on by one, while updated takes the page total and
                                // removed the page size only when positive, so a page reporting 0
                                // keeps the earlier figure.
                                syncStats.added = offset + 1;
                                if (total > 0) {
                                    syncStats.updated = total;
                                }
                                if (pageSize > 0) {
                                    syncStats.removed = pageSize;
                                }

                                // With 40 cached, 20 new and updated 100, merged size 60 is below
                                // 100 so changed stays true, and at 100 of 100 it becomes false;
                                // with no positive updated, a page shorter than removed sets
                                // false, and no new items always sets false.
                                boolean changed = false;
                                if (newCount > 0) {
                                    int knownTotal = syncStats.updated;
                                    if (knownTotal > 0) {
                                        changed = size < knownTotal;
                                    } else if (syncStats.removed > 0 && pageItems.size() < syncStats.removed) {
                                        changed = false;
                                    } else {
                                        changed = true;
                                    }
                                }

                                syncStats.changed = changed;
                                categoryId = group.categoryId;
                                int mergedSize = merged.size();
                                // Without a positive total from the page, the merged size, at
                                // least 0, is stored as the category total.
                                if (total <= 0) {
                                    total = Math.max(0, mergedSize);
                                }
                                store.setCategoryTotal(total, "VOD", categoryId);
                            } else {
                                list = Collections.EMPTY_LIST;
                            }

                        } else {
                            // requestFilmGroup takes the group id, not the cache key, and the
                            // caller gets an empty list this time.
                            store.requestFilmGroup(groupId);
                            list = Collections.EMPTY_LIST;
                        }
                    }
                    results.addAll(list);
                    type = "VOD";
                } else if (!"series".equalsIgnoreCase(contentType)) {
                    return new LoadResult(filmsActivity.loadedCount, results, false);
                } else {
                    // The series path mirrors the film path with SERIE keys, parseSeries and
                    // DefaultRecord items; known ids come from each cached serie's providerId.
                    synchronized (store) {
                        GroupEntity group = store.getGroup(groupId, "SERIE");
                        String cacheKey = PlaylistStore.cacheKey("SERIE", group.categoryId);
                        List cached = store.categoryCache.get(cacheKey);
                        if (cached != null && store.isFresh(1800000L, cacheKey)) {
                            SyncStats syncStats = store.categoryStats.get(cacheKey);
                            if (syncStats != null && syncStats.changed) {
                                int offset = syncStats.added;
                                PortalClient portalClient = store.getPortalClient();
                                androidx.leanback.widget.k2_2 fetchedPage = portalClient.fetchPage(offset, "series", group.categoryId, "number");
                                ArrayList parsedSeries = portalClient.parseSeries((JSONArray) fetchedPage.d);
                                int total = fetchedPage.b;
                                int pageSize = fetchedPage.c;
                                List pageItems = Collections.unmodifiableList(new ArrayList(parsedSeries));
                                HashSet knownIds = new HashSet();
                                Iterator cachedIterator = cached.iterator();
                                while (cachedIterator.hasNext()) {
                                    knownIds.add(((SerieEntity) cachedIterator.next()).providerId);
                                }
                                ArrayList newItems = new ArrayList();
                                list = newItems;
                                Iterator pageIterator = pageItems.iterator();
                                while (pageIterator.hasNext()) {
                                    DefaultRecord defaultRecord = (DefaultRecord) pageIterator.next();
                                    store.trackItem(defaultRecord, defaultRecord.id, "series");
                                    if (knownIds.add(defaultRecord.id)) {
                                        StalkerMapper stalkerMapper = store.mapper;
                                        // Unlike films, each new serie's progress is queried from
                                        // serieProgressDao one item at a time, keyed by record id
                                        // and the store's own userId and playlistId.
                                        SerieProgressDao progressDao = store.database.serieProgressDao();
                                        long userId = store.userId;
                                        long storePlaylistId = store.playlistId;
                                        newItems.add(stalkerMapper.toSerie(defaultRecord, group, progressDao.findProgress(defaultRecord.id, userId, storePlaylistId)));
                                    }
                                }

                                store.commit();
                                ArrayList merged = new ArrayList(cached.size() + newItems.size());
                                merged.addAll(cached);
                                merged.addAll(newItems);
                                store.putCategory(cacheKey, merged);
                                int size = merged.size();
                                int newCount = newItems.size();
                                syncStats.added = offset + 1;
                                if (total > 0) {
                                    syncStats.updated = total;
                                }
                                if (pageSize > 0) {
                                    syncStats.removed = pageSize;
                                }
                                boolean changed = false;
                                if (newCount > 0) {
                                    int knownTotal = syncStats.updated;
                                    if (knownTotal > 0) {
                                        changed = size < knownTotal;
                                    } else if (syncStats.removed > 0 && pageItems.size() < syncStats.removed) {
                                        changed = false;
                                    } else {
                                        changed = true;
                                    }
                                }

                                syncStats.changed = changed;
                                categoryId = group.categoryId;
                                int mergedSize = merged.size();

                                if (total <= 0) {
                                    total = Math.max(0, mergedSize);
                                }

                                store.setCategoryTotal(total, "SERIE", categoryId);
                            } else {
                                list = Collections.EMPTY_LIST;
                            }

                        } else {
                            store.requestSerieGroup(groupId);
                            list = Collections.EMPTY_LIST;
                        }
                    }
                    results.addAll(list);
                    type = "SERIE";
                }
                // totalCount and hasMore come from the store after the write-back, not from the
                // page just fetched.
                int totalCount = store.getTotalCount(groupId, type);
                boolean hasMore = store.hasMore(groupId, type);
                // Only this call's new items, not the whole merged list, go through ParentalFilter
                // for the active playlist, and the filtering runs after the store lock is
                // released.
                return new LoadResult(totalCount,
                        ParentalFilter.create(AppDatabase.getInstance(filmsActivity.getApplicationContext()), filmsActivity.playlistSession.getActivePlaylistId(), filmsActivity.clock, false, false).filterAllowed(results), hasMore);
            }
        }
    }
}
