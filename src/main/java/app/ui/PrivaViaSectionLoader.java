/*
 * Loads the home sections for one content type from several remote requests, filters and orders
 * them by the user's section settings, and picks the playable items for the top queue. The same
 * type also matches stored binding rows and screens ids before a resume-point lookup. Each
 * constructor fixes a mode and fills the generic fields, which run() reads back with mode-specific
 * casts. Every future is waited on with get(), so run() blocks its calling thread until each
 * request finishes, and any failure propagates unchanged.
 */
package app.ui;

import android.content.Context;

import app.dao.SyncManager;
import app.privavia.sync.AccountAction;
import app.privavia.sync.PrivaViaException;
import app.privavia.sync.PrivaViaRepository;
import app.privavia.sync.MediaActionSession;
import app.privavia.sync.MediaId;
import app.privavia.sync.SyncTask;
import app.privavia.sync.ThrowingTask;
import app.onboarding.callbacks.LatencyCache;
import app.playback.MediaUtils;
import app.util.AppUtils;

import com.albevo.wave_iptv.privavia.persistence.PrivaViaBindingEntity;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaDao;
import com.albevo.wavetvplayer.R;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;

/**
 * Mode 0 builds the ordered list sections and the playable queue. Any other mode looks up a
 * pending outbox row. perform() validates ids before running the resume-point lookup
 * (PlaybackResumeTask state 1).
 */
public final class PrivaViaSectionLoader implements ThrowingSupplier, ThrowingTask,
        AccountAction {

    public final int mode;
    public final Object source;
    /**
     * In mode 0, a negative traktId yields two empty lists, and tmdbId is the id passed to every
     * repository request and to PrivaViaSections. In the lookup mode they are matched against a
     * row's playlistId and contentId.
     */
    public final long traktId;
    public final long tmdbId;
    public final Object mediaType;
    public final Object seasonNumber;
    public final Object episodeNumber;

    /**
     * In mode 0 the fields hold other types: mediaType holds the session key (StreamKey), seasonNumber the
     * content type and episodeNumber the item host. run() casts them back the same way.
     */
    public PrivaViaSectionLoader(SyncManager syncManager, StreamKey fetchCall, long traktId, long tmdbId, ContentType contentType, ItemHost itemHost) {
        this.mode = 0;
        this.source = syncManager;
        this.mediaType = fetchCall;
        this.traktId = traktId;
        this.tmdbId = tmdbId;
        this.seasonNumber = contentType;
        this.episodeNumber = itemHost;
    }

    /**
     * Source must be a PrivaViaRepository for perform() and a MediaActionSession for run(). The
     * season and episode may be null, which perform() allows only for movies.
     */
    public PrivaViaSectionLoader(Object source, long traktId, long tmdbId, String mediaType, Integer seasonNumber,
                                Integer episodeNumber, int mode) {
        this.mode = mode;
        this.source = source;
        this.traktId = traktId;
        this.tmdbId = tmdbId;
        this.mediaType = mediaType;
        this.seasonNumber = seasonNumber;
        this.episodeNumber = episodeNumber;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object perform(LatencyCache cache) throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException,
            PrivaViaException {
        PrivaViaRepository repo = (PrivaViaRepository) source;
        String mediaType = (String) this.mediaType;
        Integer seasonNumber = (Integer) this.seasonNumber;
        Integer episodeNumber = (Integer) this.episodeNumber;
        // Movies always qualify; shows need a valid season and a positive episode.
        if (this.traktId > 0 && this.tmdbId > 0 && this.tmdbId <= Integer.MAX_VALUE
                && ("movie".equals(mediaType) || "show".equals(mediaType))
                && (!"show".equals(mediaType) || (seasonNumber != null && episodeNumber != null
                && seasonNumber >= 0 && episodeNumber > 0))) {
            // Worked cases: traktId 7, tmdbId 550 and "movie" pass even with a null season and
            // episode. "show" with season 0 and episode 1 passes, but episode 0 or a tmdbId above
            // Integer.MAX_VALUE returns null without calling runLocked.
            return PrivaViaRepository.runLocked(new PlaybackResumeTask(repo, cache, this.traktId,
                    this.tmdbId, mediaType, seasonNumber, episodeNumber));
        }
        return null;
    }


    // BackgroundTask runs the mode-0 loader as a ThrowingSupplier; runLocked runs it as a ThrowingTask.
    @Override
    public Object get() {
        return run();
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public Object run() {
        try {
            switch (this.mode) {
                case 0:
                    PrivaViaSectionLoader syncManager = this;
                    SyncManager syncManagerM = (SyncManager) syncManager.source;
                    StreamKey fetchCallM = (StreamKey) syncManager.mediaType;
                    ContentType contentTypeM = (ContentType) syncManager.seasonNumber;
                    ItemHost itemHostM = (ItemHost) syncManager.episodeNumber;

                    Context context = syncManagerM.context;
                    PrivaViaRepository repoM = (PrivaViaRepository) syncManagerM.store;
                    // The session for this key is ensured before any request, and again before
                    // posters are prefetched.
                    syncManagerM.ensureSession(fetchCallM);
                    if (syncManager.traktId >= 0) {
                        android.support.v4.media.e_2 snapM = syncManagerM.loadListSnapshot(fetchCallM, syncManager.traktId);
                        // Every addGroup and fetchList call adds to the same groupsM and seenM, so
                        // both accumulate across all sections built below.
                        ArrayList groupsM = new ArrayList();
                        ArrayList seenM = new ArrayList();
                        ExecutorService executorM = repoM.noteExecutor;
                        ExecutorService executorM2 = repoM.noteExecutor;

                        // The three base requests are waited on one after another: SyncTask 4
                        // feeds continue, /sync/watched feeds history, and SyncTask 2 feeds the
                        // watchlist.
                        JSONObject continueDataM = (JSONObject) repoM.fetchAsync(executorM, syncManager.tmdbId, new SyncTask(repoM, 4)).get();

                        JSONObject historyDataM = (JSONObject) repoM.sendNote(syncManager.tmdbId, "/sync/watched").get();

                        JSONObject watchlistDataM = (JSONObject) repoM.fetchAsync(executorM2, syncManager.tmdbId, new SyncTask(repoM, 2)).get();

                        // The parse flags differ per list: the fourth argument is true only for
                        // continue items, and the third only for watchlist items.
                        ArrayList continueItemsM = MediaUtils.parseMediaItems(continueDataM, contentTypeM, false, true);
                        continueItemsM = snapM.applyMovieBindings(continueItemsM);
                        continueItemsM = SyncManager.dedupeByRecency(continueItemsM);
                        continueItemsM.removeIf(new GroupFilter(1));

                        ArrayList historyItemsM = MediaUtils.parseMediaItems(historyDataM, contentTypeM, false, false);
                        historyItemsM = snapM.applyMovieBindings(historyItemsM);
                        historyItemsM = SyncManager.dedupeByRecency(historyItemsM);

                        ArrayList startItemsM;

                        // The watchlist's id set is stored in lockMap under the session cache key
                        // joined with the content type, before any group is added.
                        ArrayList watchlistItemsM = MediaUtils.parseMediaItems(watchlistDataM, contentTypeM, true, false);
                        ((ConcurrentHashMap) syncManagerM.lockMap).put(fetchCallM.toCacheKey() + (Object) contentTypeM, SyncManager.idSet(watchlistItemsM));
                        // Until the final sort, groups follow insertion order: continue, then up
                        // next and start for TV, then watchlist, pinned lists, up to two official
                        // lists, and history.
                        syncManagerM.addGroup(fetchCallM, groupsM, "continue", R.string.privavia_section_continue, continueItemsM, contentTypeM, true, seenM);

                        // Only TV content loads the up next and start groups.
                        if (contentTypeM == ContentType.TV) {
                            JSONObject upNextDataM = (JSONObject) repoM.sendNote(syncManager.tmdbId, "/upnext").get();
                            ArrayList upNextItemsM = MediaUtils.parseMediaItems(upNextDataM, contentTypeM, false, false);
                            upNextItemsM = snapM.applyMovieBindings(upNextItemsM);
                            LinkedHashMap continueMapM = new LinkedHashMap();
                            int iM = 0;
                            int continueItemsSize = continueItemsM.size();
                            while (iM < continueItemsSize) {
                                TmdbMovieMapper itemM = (TmdbMovieMapper) continueItemsM.get(iM);
                                iM++;
                                // putIfAbsent keeps the first continue item for each uniqueKey, so
                                // when continue holds the same key twice, the earlier entry wins.
                                continueMapM.putIfAbsent(itemM.uniqueKey(), itemM);
                            }

                            iM = 0;
                            while (iM < upNextItemsM.size()) {
                                // Up next entries whose uniqueKey is also in continue are swapped
                                // for that continue item. The rest are rebuilt from their own
                                // source, json, timestamp and dbId, with 0.0 passed as the
                                // remaining value.
                                TmdbMovieMapper upItemM = (TmdbMovieMapper) continueMapM.get(((TmdbMovieMapper) upNextItemsM.get(iM)).uniqueKey());
                                if (upItemM == null) {
                                    TmdbMovieMapper paramM = (TmdbMovieMapper) upNextItemsM.get(iM);
                                    upItemM = new TmdbMovieMapper(paramM.source, paramM.json, 0.0, paramM.timestamp, paramM.dbId);
                                }
                                upNextItemsM.set(iM, upItemM);
                                iM++;
                            }
                            syncManagerM.addGroup(fetchCallM, groupsM, "upnext", R.string.privavia_section_up_next, upNextItemsM, contentTypeM, true, seenM);

                            JSONObject upNextWlDataM = (JSONObject) repoM.sendNote(syncManager.tmdbId, "/upnext/watchlist").get();
                            // The start group is built only when both the history and the up next
                            // watchlist responses report _complete and no history episode lacks
                            // ids; otherwise it is left out.
                            if (historyDataM.optBoolean("_complete") && upNextWlDataM.optBoolean("_complete")) {
                                if (!MediaUtils.hasEpisodesWithoutIds(historyDataM)) {
                                    // Start candidates lose locally removed items, anything
                                    // NegatedMatchPredicate matches against history plus continue
                                    // items, and whatever removeWatchlisted drops using the bound
                                    // watchlist items.
                                    ArrayList allWatchedM = new ArrayList(historyItemsM);
                                    allWatchedM.addAll(continueItemsM);
                                    HashMap cachedMapM = syncManagerM.collectCachedJson(fetchCallM);
                                    startItemsM = MediaUtils.parseMediaItems(upNextWlDataM, contentTypeM, false, false);
                                    startItemsM = snapM.applyMovieBindings(startItemsM);
                                    SyncManager.removeLocallyRemoved(startItemsM, watchlistDataM, contentTypeM);
                                    startItemsM.removeIf(new NegatedMatchPredicate(1, allWatchedM, cachedMapM));
                                    syncManagerM.removeWatchlisted(fetchCallM, startItemsM, snapM.applyMovieBindings(watchlistItemsM), contentTypeM, cachedMapM);
                                    syncManagerM.addGroup(fetchCallM, groupsM, "start", R.string.privavia_section_start, startItemsM, contentTypeM, false, seenM);
                                }
                            }
                        }

                        syncManagerM.addGroup(fetchCallM, groupsM, "watchlist", R.string.privavia_section_watchlist, watchlistItemsM, contentTypeM, false, seenM);
                        Map listNamesM = (Map) repoM.fetchAsync(executorM2, syncManager.tmdbId, new SyncTask(repoM, 6)).get();
                        JSONObject listsDataM = (JSONObject) repoM.sendNote(syncManager.tmdbId, "/lists/official").get();
                        LinkedHashMap officialListsM = AppUtils.parseListItems(listsDataM, "/lists/official");
                        int addedOfficialM = 0;
                        List listItemsIdsM = repoM.getListItems(syncManager.tmdbId);
                        // Pinned list ids are fetched first, named from listNamesM or the default
                        // pinned-list string when no name is found.
                        for (String listIdM : (List<String>)listItemsIdsM) {
                            syncManagerM.fetchList(fetchCallM, groupsM, listIdM,
                                    (String) listNamesM.getOrDefault(listIdM, context.getString(R.string.privavia_section_pinned_list)),
                                    contentTypeM, seenM);
                        }
                        for (Map.Entry entryM : (Set<Map.Entry>) officialListsM.entrySet()) {
                            if (listItemsIdsM.contains(entryM.getKey())) continue;
                            addedOfficialM++;
                            syncManagerM.fetchList(fetchCallM, groupsM, (String) entryM.getKey(), (String) entryM.getValue(), contentTypeM, seenM);
                            // The counter rises only for lists actually fetched. With three
                            // official lists where the first is pinned, the first is skipped, the
                            // second and third are fetched, and the loop stops.
                            if (addedOfficialM >= 2) break;
                        }

                        syncManagerM.addGroup(fetchCallM, groupsM, "history", R.string.privavia_section_history, historyItemsM, contentTypeM, false, seenM);
                        // Runs once every group exists and before empty groups are dropped.
                        syncManagerM.fetchItemsForGroups(fetchCallM, groupsM, contentTypeM, syncManager.traktId, itemHostM);
                        ArrayList sectionsM = new ArrayList();
                        int i2 = 0;
                        while (i2 < groupsM.size()) {
                            ItemGroup groupM = (ItemGroup) groupsM.get(i2);
                            i2++;
                            if (!groupM.items.isEmpty()) sectionsM.add(new SectionData(groupM.key, groupM.label, groupM.items));
                        }

                        List configM = new PrivaViaSections(context, syncManager.tmdbId).getSections(contentTypeM);
                        HashMap sectionOrderM = new HashMap();
                        HashSet hiddenM = new HashSet();
                        HashSet pinnedM = new HashSet();
                        int j = 0;
                        // Each settings entry's position becomes its sort index. Disabled entries
                        // are hidden, and pinned ones are remembered.
                        while (j < configM.size()) {
                            HiddenSportsEntry configItemM = (HiddenSportsEntry) configM.get(j);
                            String idM = configItemM.key;
                            sectionOrderM.put(idM, j);
                            if (!configItemM.enabled) hiddenM.add(idM);
                            if (configItemM.pinned) pinnedM.add(idM);
                            j++;
                        }

                        ArrayList visibleSectionsM = new ArrayList();

                        int k = 0;
                        while (k < sectionsM.size()) {
                            SectionData sectionM = (SectionData) sectionsM.get(k);
                            String storeKeyM = sectionM.header.remoteId;
                            // Sections whose key starts with / count as discovery unless that key
                            // is pinned. For example, an unpinned /lists/official/x is kept only
                            // when discovery has an enabled settings entry.
                            if (storeKeyM != null && storeKeyM.startsWith("/") && !pinnedM.contains(storeKeyM)) {
                                storeKeyM = "discovery";
                            }
                            // A section whose key has no settings entry is dropped.
                            if (sectionOrderM.containsKey(storeKeyM) && !hiddenM.contains(storeKeyM)) {
                                visibleSectionsM.add(sectionM);
                            }
                            k++;
                        }
                        // The int sort key comes from ComparatorFactory using the order map and
                        // the pinned set.
                        visibleSectionsM.sort(Comparator.comparingInt(new ComparatorFactory(sectionOrderM, pinnedM, 0)));
                        syncManagerM.ensureSession(fetchCallM);
                        // Posters for every item collected in seenM are prefetched before the
                        // result is built.
                        syncManagerM.prefetchPosters(fetchCallM, seenM);
                        LinkedHashMap pollerM = new LinkedHashMap();
                        int l2 = 0;

                        int sectionsSize = visibleSectionsM.size();
                        while (l2 < sectionsSize) {
                            SectionData sM = (SectionData) visibleSectionsM.get(l2);
                            l2++;
                            for (MediaItem2 itemM : (List<MediaItem2>) sM.items) {
                                // Collects playable items in section order, one per buildKey,
                                // until itemHost.heroCount is reached. With limit 3 and five distinct
                                // playable items, the first three are kept. A limit of 0 keeps
                                // none.
                                if (itemM.playable && pollerM.size() < itemHostM.heroCount) pollerM.putIfAbsent(itemM.buildKey(), itemM);
                            }
                        }
                        // The first list is the queue in section order, the second the visible
                        // sections.
                        return new ListPair(new ArrayList(pollerM.values()), visibleSectionsM);
                    }
                    return new ListPair(Collections.emptyList(), Collections.emptyList());
                default:
                    // The lookup arguments for findBindings come from the session's latency cache.
                    MediaActionSession holder = (MediaActionSession) source;
                    String mediaType1 = (String) mediaType;
                    Integer seasonNumber = (Integer) this.seasonNumber;
                    Integer episodeNumber = (Integer) this.episodeNumber;

                    PrivaViaRepository repository = holder.repository;
                    LatencyCache cacheFile = holder.latencyCache;
                    PrivaViaDao dao = repository.getDao();
                    List<PrivaViaBindingEntity> rows = dao.findBindings(cacheFile.maxSize,
                            cacheFile.currentSize, (String) cacheFile.store);

                    int i = 0;
                    int size = rows.size();
                    // Returns on the first row whose playlistId, contentId and mediaType match,
                    // building the MediaId from that row's own tmdbId and imdbId. Returns null
                    // when no row matches or the list is empty.
                    while (i < size) {
                        PrivaViaBindingEntity row = rows.get(i);
                        i++;
                        if (row.playlistId == traktId && row.contentId == tmdbId && mediaType1.equals(row.mediaType)) {
                            return new MediaId(mediaType1, row.tmdbId, row.imdbId,
                                    seasonNumber, episodeNumber, traktId, tmdbId);
                        }
                    }
                    return null;
            }
        } catch (Throwable thrown) {
            // Any Throwable, checked ones included, leaves run() unchanged even though run()
            // declares none.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions from the blocking future calls without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
