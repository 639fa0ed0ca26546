/*
 * Builds search results for one user by matching candidate items against the local film or series
 * tables. get() works out which playlists are in scope, which of them are Stalker playlists and
 * which groups are visible. It then looks up the candidate ids in batches of 300, drops duplicates
 * and groups the matches by id. Each candidate list becomes a result list, and every result list
 * passes a parental filter. A second, separate list is built from explicit playlist and
 * stream-number references.
 */
package app.content;

import android.content.Context;
import android.text.TextUtils;

import app.core.AppUtils;
import app.groups.ParentalFilter;
import app.jalmevan.ResultMapper;
import app.query.AppProvider;
import app.ratings.CandidateItem;
import app.ui.ContentType;
import app.ui.EntityMapper;
import app.ui.ItemHost;
import stalker.CatalogRegistry;
import stalker.PlaylistStore;
import stalker.StalkerConfigException;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

/**
 * The fields are shared between the two constructors, and each constructor gives them different
 * roles. For example, query holds an external id in mode 0 and the candidate lists in mode 1.
 */
public final class SearchSupplier implements Supplier {
    /**
     * Set to 0 by the recommender constructor and to 1 by the lookup constructor.
     */
    public final int mode;
    public final Object source;
    public final Serializable query;
    public final long playlistId;
    public final Serializable extra;
    public final long selectedId;
    public final ContentType contentType;
    public final Object filter;

    public SearchSupplier(ContentRecommender contentRecommender, long playlistId, ContentType contentType, String externalId, String title, String yearText, long selectedId) {
        this.mode = 0;
        this.source = contentRecommender;
        this.playlistId = playlistId;
        this.contentType = contentType;
        this.query = externalId;
        this.filter = title;
        this.extra = yearText;
        this.selectedId = selectedId;
    }

    /**
     * candidateLists holds lists of CandidateItem, and streamRefs holds long[] pairs of {playlist
     * id, number}. selectedId is either one playlist key or the value that
     * AppProvider.isAllPlaylists accepts.
     */
    public SearchSupplier(MyWaveLookup myWaveLookup, long playlistId, long selectedId, ArrayList candidateLists, ContentType contentType, ItemHost itemHost, ArrayList streamRefs) {
        this.mode = 1;
        this.source = myWaveLookup;
        this.playlistId = playlistId;
        this.selectedId = selectedId;
        this.query = candidateLists;
        this.contentType = contentType;
        this.filter = itemHost;
        this.extra = streamRefs;
    }

    /**
     * Returns a ListPair: one result list per candidate list, in input order, plus the list of
     * extra items resolved from streamRefs.
     */
    @Override // java.util.function.Supplier
    public final Object get() {
        ListPair listPair;
        switch (this.mode) {
            default:
                MyWaveLookup waveLookup = (MyWaveLookup) this.source;
                ArrayList candidateLists = (ArrayList) this.query;
                ItemHost itemHost = (ItemHost) this.filter;
                ArrayList streamRefs = (ArrayList) this.extra;
                AppDatabase database = waveLookup.database;
                ArrayList resultLists = new ArrayList();
                long ownerId = this.playlistId;
                // Without a positive owner and a non-negative selection, nothing is queried. One
                // empty list is still returned per candidate list, so callers can match results to
                // inputs by index.
                if (ownerId <= 0 || this.selectedId < 0) {
                    for (int i = 0; i < candidateLists.size(); i++) {
                        resultLists.add(Collections.EMPTY_LIST);
                    }
                    listPair = new ListPair(resultLists, Collections.EMPTY_LIST);
                } else {
                    HashMap stalkerByPlaylist = new HashMap();
                    Context context = waveLookup.appContext;
                    // With a single playlist, findByKey may return null and gets wrapped as a null
                    // element. The null check below skips it.
                    List playlists = AppProvider.isAllPlaylists(this.selectedId) ? database.playlistDao().findByUser(ownerId) : Collections.singletonList(database.playlistDao().findByKey(this.selectedId));
                    if (playlists != null) {
                        for (PlaylistEntity playlistEntity : (List<PlaylistEntity>) playlists) {
                            if (playlistEntity != null) {
                                stalkerByPlaylist.put(playlistEntity.getPlaylistId(), AppUtils.isStalkerPlaylist(playlistEntity));
                            }
                        }
                    }
                    Map groupVisibilityMap;
                    // When hidden groups are included, the visibility map stays empty and no
                    // groups are loaded.
                    if (AppUtils.includeHiddenGroups(context, ownerId)) {
                        groupVisibilityMap = Collections.EMPTY_MAP;
                    } else {
                        // Any content type other than MOVIE is treated as series.
                        String groupType = this.contentType == ContentType.MOVIE ? "VOD" : "SERIE";
                        ArrayList groups = AppProvider.isAllPlaylists(this.selectedId) ? database.groupDao().getGroupsByCategory(ownerId, groupType) : database.groupDao().getGroupsByPlaylistType(this.selectedId, groupType);
                        // Keyed by group id with insertion order kept. Database groups go in
                        // first, so putIfAbsent below never replaces them with a Stalker category
                        // that has the same id.
                        LinkedHashMap groupsById = new LinkedHashMap();
                        for (Object group : groups) {
                            GroupEntity groupEntity = (GroupEntity) group;
                            if (groupEntity != null) {
                                groupsById.put(groupEntity.getId(), groupEntity);
                            }
                        }
                        if (playlists != null) {
                            for (PlaylistEntity playlistEntity : (List<PlaylistEntity>) playlists) {
                                if (playlistEntity != null && AppUtils.isStalkerPlaylist(playlistEntity)) {
                                    try {
                                        // Categories of Stalker playlists come from the catalog
                                        // registry rather than the group table.
                                        ArrayList stalkerGroups = PlaylistStore.toGroupEntities(CatalogRegistry.getOrCreate(context, playlistEntity.getPlaylistId()).fetchCategories(groupType).items);
                                        for (Object stalkerGroup : stalkerGroups) {
                                            GroupEntity groupEntity = (GroupEntity) stalkerGroup;
                                            groupsById.putIfAbsent(groupEntity.getId(), groupEntity);
                                        }
                                    } catch (StalkerConfigException ignored) {
                                        // a playlist whose categories cannot be loaded adds no groups
                                    }
                                }
                            }
                        }
                        groupVisibilityMap = waveLookup.groupVisibilityMap(ownerId, this.selectedId, this.contentType, new ArrayList(groupsById.values()));
                    }
                    // True when at least one playlist in scope is a Stalker playlist. The flag is
                    // passed to every buildResults call.
                    boolean containsValue = stalkerByPlaylist.containsValue(Boolean.TRUE);
                    // Removes duplicate ids across all candidate lists while keeping first-seen
                    // order. Ids are stored as strings for the DAO queries, and only positive ids
                    // are kept.
                    LinkedHashSet candidateIds = new LinkedHashSet();
                    for (Object candidateList : candidateLists) {
                        for (CandidateItem candidateItem : (List<CandidateItem>) candidateList) {
                            if (candidateItem != null && candidateItem.id > 0) {
                                candidateIds.add(String.valueOf(candidateItem.id));
                            }
                        }
                    }
                    ArrayList idList = new ArrayList(candidateIds);
                    ArrayList films = new ArrayList();
                    ArrayList series = new ArrayList();
                    // look the ids up in batches of 300
                    int start = 0;
                    // For 650 ids, the batches are indexes 0–299, 300–599 and 600–649. Only one of
                    // the two tables is queried, chosen by content type.
                    while (start < idList.size()) {
                        List batch = idList.subList(start, Math.min(start + 300, idList.size()));
                        if (this.contentType == ContentType.MOVIE) {
                            films.addAll(AppProvider.isAllPlaylists(this.selectedId) ? database.filmDao().findByTmdbIds(ownerId, batch) : database.filmDao().findByTmdbIdsInPlaylist(batch, ownerId, this.selectedId));
                        } else {
                            series.addAll(AppProvider.isAllPlaylists(this.selectedId) ? database.serieDao().findByTmdbIds(ownerId, batch) : database.serieDao().findByIds(batch, ownerId, this.selectedId));
                        }
                        start += 300;
                    }
                    // Each DuplicateFilter is built from the lookup and the Stalker map. Flag 0 is
                    // used for films and flag 1 for series, and the filter decides which rows are
                    // dropped.
                    films.removeIf(new DuplicateFilter(waveLookup, stalkerByPlaylist, 0));
                    series.removeIf(new DuplicateFilter(waveLookup, stalkerByPlaylist, 1));
                    Map filmVodMap = MyWaveLookup.groupFilmsByTmdbId(films, groupVisibilityMap);
                    Map serieMap = MyWaveLookup.groupSeriesByTmdbId(series, groupVisibilityMap);
                    // Despite its name, this set holds hidden series ids when the content type is
                    // not MOVIE.
                    Set hiddenFilms = this.contentType == ContentType.MOVIE ? MyWaveLookup.hiddenFilmTmdbIds(films, groupVisibilityMap) : MyWaveLookup.hiddenSerieTmdbIds(series, groupVisibilityMap);
                    for (Object candidateList : candidateLists) {
                        // Each candidate list is turned into results separately, using the same id
                        // maps, the same hidden set and the same Stalker flag.
                        resultLists.add(waveLookup.buildResults(this.contentType, (List) candidateList, filmVodMap, serieMap, hiddenFilms, itemHost, ownerId, this.selectedId, containsValue));
                    }
                    // One parental filter is created and applied both to every result list and to
                    // the extra list.
                    ParentalFilter resultFilter = ParentalFilter.create(waveLookup.database, ownerId, null, true, true);
                    for (int index = 0; index < resultLists.size(); index++) {
                        resultLists.set(index, resultFilter.filterAllowed((List) resultLists.get(index)));
                    }
                    LinkedHashMap numbersByPlaylist = new LinkedHashMap();
                    for (Object streamRef : streamRefs) {
                        long[] ref = (long[]) streamRef;
                        long refPlaylistId = ref[0];
                        long number = ref[1];
                        // A reference is kept only when its playlist id is positive, its number is
                        // between 1 and Integer.MAX_VALUE (so the int cast below cannot overflow)
                        // and its playlist is in scope. The playlist must also not be a Stalker
                        // playlist. For example, number 3000000000 is skipped. Playlists missing
                        // from the map get a computed value, which is cached in the map.
                        if (refPlaylistId > 0 && number > 0 && number <= 2147483647L && (AppProvider.isAllPlaylists(this.selectedId) || refPlaylistId == this.selectedId) && !((Boolean) stalkerByPlaylist.computeIfAbsent(refPlaylistId, new ResultMapper(waveLookup, 2))).booleanValue()) {
                            ((Set) numbersByPlaylist.computeIfAbsent(refPlaylistId, new EntityMapper(24))).add((int) number);
                        }
                    }
                    ArrayList extraFilms = new ArrayList();
                    ArrayList extraSeries = new ArrayList();
                    // The numbers for each playlist are queried in batches of 300, in the same way
                    // as the ids above.
                    for (Map.Entry entry : (Set<Map.Entry>) numbersByPlaylist.entrySet()) {
                        ArrayList numbers = new ArrayList((Collection) entry.getValue());
                        int offset = 0;
                        while (offset < numbers.size()) {
                            List numberBatch = numbers.subList(offset, Math.min(offset + 300, numbers.size()));
                            if (this.contentType == ContentType.MOVIE) {
                                for (Object found : database.filmDao().findByIdsInPlaylist(numberBatch, ownerId, (Long) entry.getKey())) {
                                    FilmEntity extraFilm = (FilmEntity) found;
                                    // A found film is kept only if its fileSize value passes both
                                    // the visibility map and the item host.
                                    if (extraFilm != null && MyWaveLookup.isAllowed(extraFilm.fileSize, groupVisibilityMap) && itemHost.accepts(extraFilm.fileSize)) {
                                        extraFilms.add(extraFilm);
                                    }
                                }
                            } else {
                                for (Object found : database.serieDao().findAllInRange(numberBatch, ownerId, (Long) entry.getKey())) {
                                    SerieEntity extraSerie = (SerieEntity) found;
                                    // Series use their updatedAt value for the same two checks.
                                    if (extraSerie != null && MyWaveLookup.isAllowed(extraSerie.updatedAt, groupVisibilityMap) && itemHost.accepts(extraSerie.updatedAt)) {
                                        extraSeries.add(extraSerie);
                                    }
                                }
                            }
                            offset += 300;
                        }
                    }
                    // The extra items are converted with an empty map and then go through the same
                    // parental filter as the result lists.
                    listPair = new ListPair(resultLists, resultFilter.filterAllowed(this.contentType == ContentType.MOVIE ? MyWaveLookup.toFilmItems(extraFilms, Collections.EMPTY_MAP) : MyWaveLookup.toSerieItems(extraSeries, Collections.EMPTY_MAP)));
                }
                return listPair;
        }
    }
}
