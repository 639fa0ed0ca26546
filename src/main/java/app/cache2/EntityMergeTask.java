/*
 * Merges freshly loaded films, series or channels, chosen by kind, into stored rows. Each branch
 * first writes the incoming list through the DAO for its kind. It then collects a key from each
 * row in the existing list (film type, series providerId, channel id) and gets a map from those
 * keys. For each existing row that finds a stored target in the map, it copies selected fields
 * onto the target and writes the targets back in one batch. Finally, each branch passes a
 * non-empty removed list to hashDao.insertHashes. The channel branch first builds a set of channel
 * ids whose tvg id must not be replaced.
 */
package app.cache2;

import android.text.TextUtils;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.dao.ContentHashDao;
import com.albevo.wave_iptv.entity.EpgChannelSourceOverrideEntity;
import com.albevo.wave_iptv.entity.EpgManualChannelMapEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import app.content.EpgChannelMatcher;
import app.content.SearchFilter;
import app.epg3.ThrowHelper;

import app.core.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Runnable that inserts new films (kind 0), series (kind 1) or channels (other kinds),
 * copies the incoming fields into the matching stored rows and saves them, then passes
 * the removed ids to the content hash DAO. */
public final class EntityMergeTask implements Runnable {
    public final int kind;
    public final ChannelLoader owner;
    /**
     * Written to the DAO as a whole. In the channel branch, each row first goes through
     * applyMappedNames.
     */
    public final List incoming;
    public final AppDatabase database;
    /**
     * Source rows: each one's key picks the stored target that receives its fields. A source whose
     * key finds no target is skipped.
     */
    public final List existing;
    /**
     * Passed to hashDao.insertHashes only when it is non-empty.
     */
    public final List removed;
    public final ContentHashDao hashDao;

    public EntityMergeTask(ChannelLoader owner, List newItems, AppDatabase appDatabase,
            List existingItems, List idsToRemove, ContentHashDao hashDao, int kind) {
        this.kind = kind;
        this.owner = owner;
        incoming = newItems;
        database = appDatabase;
        existing = existingItems;
        removed = idsToRemove;
        this.hashDao = hashDao;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // A non-empty incoming list is passed to upsertFilms before the stored rows are
                // matched.
                if (!incoming.isEmpty()) {
                    database.filmDao().upsertFilms(incoming);
                    incoming.size();
                }
                ArrayList<Integer> keys = new ArrayList<>(existing.size());
                for (Object obj : existing) {
                    keys.add(((FilmEntity) obj).type);
                }
                DialogUtils reducer = new DialogUtils(owner, database, 2);
                // The returned map is looked up by each source row's type. A null entry means the
                // source row is not written.
                Map partitions = com.bumptech.glide.e_2.F(keys, reducer, new ThrowHelper(7));
                ArrayList<FilmEntity> updated = new ArrayList<>(existing.size());
                for (Object obj : existing) {
                    FilmEntity source = (FilmEntity) obj;
                    FilmEntity target = (FilmEntity) partitions.get(source.type);
                    if (target != null) {
                        // The title is always taken from the source. fileSize keeps the stored
                        // value when the source's is null, and episodeCount keeps it unless the
                        // source is above 0. For example, a source of 0 and a target of 12 leaves
                        // 12.
                        target.title = source.title;
                        target.imageUrl = ChannelLoader.coalesce(source.imageUrl, target.imageUrl);
                        target.releaseDate = ChannelLoader.coalesce(source.releaseDate, target.releaseDate);
                        target.posterUrl = ChannelLoader.coalesce(source.posterUrl, target.posterUrl);
                        target.description = ChannelLoader.coalesce(source.description, target.description);
                        target.fileSize = source.fileSize != null ? source.fileSize : target.fileSize;
                        target.episodeCount = source.episodeCount > 0 ? source.episodeCount : target.episodeCount;
                        target.studio = ChannelLoader.coalesce(source.studio, target.studio);
                        // The trailer URL is replaced only by a non-empty source value.
                        if (source.trailerUrl != null && !source.trailerUrl.isEmpty()) {
                            target.setTrailerUrl(source.trailerUrl);
                        }
                        updated.add(target);
                    }
                }
                // No DAO call is made when no source row matched a stored target.
                if (!updated.isEmpty()) {
                    database.filmDao().insertFilms(updated);
                }
                if (!removed.isEmpty()) {
                    hashDao.insertHashes(removed);
                    removed.size();
                }
                break;
            case 1:
                if (!incoming.isEmpty()) {
                    database.serieDao().insertAll(incoming);
                    incoming.size();
                }
                ArrayList<Integer> sKeys = new ArrayList<>(existing.size());
                for (Object obj : existing) {
                    sKeys.add(((SerieEntity) obj).providerId);
                }
                DialogUtils sReducer = new DialogUtils(owner, database, 1);
                Map sPartitions = com.bumptech.glide.e_2.F(sKeys, sReducer, new ThrowHelper(6));
                ArrayList<SerieEntity> sUpdated = new ArrayList<>(existing.size());
                for (Object obj : existing) {
                    SerieEntity source = (SerieEntity) obj;
                    SerieEntity target = (SerieEntity) sPartitions.get(source.providerId);
                    if (target != null) {
                        target.title = source.title;
                        // Unlike the other fields, backdropUrl is copied even when the source
                        // value is null.
                        target.backdropUrl = source.backdropUrl;
                        target.genre = ChannelLoader.coalesce(source.genre, target.genre);
                        target.posterUrl = ChannelLoader.coalesce(source.posterUrl, target.posterUrl);
                        target.studio = ChannelLoader.coalesce(source.studio, target.studio);
                        // Keeps the stored updatedAt when the source has none. seasonCount follows
                        // the same rule as episodeCount: a source value of 0 or less keeps the
                        // stored count.
                        target.updatedAt = source.updatedAt != null ? source.updatedAt : target.updatedAt;
                        target.seasonCount = source.seasonCount > 0 ? source.seasonCount : target.seasonCount;
                        if (source.externalId != null && !source.externalId.isEmpty()) {
                            target.setExternalId(source.externalId);
                        }
                        sUpdated.add(target);
                    }
                }
                // Matched series rows are passed to insertAll only when at least one matched.
                if (!sUpdated.isEmpty()) {
                    database.serieDao().insertAll(sUpdated);
                }
                if (!removed.isEmpty()) {
                    hashDao.insertHashes(removed);
                    removed.size();
                }
                break;
            default:
                long playlistId = owner.playlistId;
                long userId = owner.userId;
                // Local channel ids with a manual EPG mapping or source override keep their tvg id.
                Set mappedLocalIds = new HashSet();
                AppDatabase db = owner.database;
                // The mapped-id set stays empty unless there is a database and both ids are
                // positive.
                if (db != null && userId > 0 && playlistId > 0) {
                    Set<Long> collect;
                    if (userId > 0 && playlistId > 0) {
                        try {
                            // Gathers the positive playlist ids of the EPG sources resolved for
                            // this playlist. Any exception during resolution leaves collect as
                            // null.
                            PlaylistEntity src = db.playlistDao().findByKey(playlistId);
                            String epgUrl = src != null ? src.getEpgUrl() : null;
                            List resolved = new EpgChannelMatcher(owner.context).resolveEpgSources(userId, playlistId, epgUrl);
                            collect = new HashSet();
                            for (SearchFilter chainage : (List<SearchFilter>) resolved) {
                                if (chainage != null && chainage.playlistId != null && chainage.playlistId > 0) {
                                    collect.add(chainage.playlistId);
                                }
                            }
                        } catch (Exception e) {
                            collect = null;
                        }
                    } else {
                        collect = Collections.EMPTY_SET;
                    }
                    // When resolution failed, every manual map and override row counts, whatever
                    // its source. Otherwise a row counts only if its source id is in the collected
                    // set. For example, with collect {5}, a row with sourceId 7 is left out.
                    boolean scoped = collect != null;
                    try {
                        // A failing lookup here or in the override lookup below skips only that
                        // group of rows. The ids already gathered are kept.
                        List maps = db.manualMapDao().findManualMaps(userId, playlistId);
                        for (EpgManualChannelMapEntity row : (List<EpgManualChannelMapEntity>) maps) {
                            if (row != null && row.localChannelId > 0 && row.sourceId > 0
                                    && (!scoped || collect.contains(row.sourceId))) {
                                mappedLocalIds.add(row.localChannelId);
                            }
                        }
                    } catch (Exception e2) {
                    }
                    try {
                        List rows = db.sourceOverrideDao().findOverrides(userId, playlistId);
                        for (EpgChannelSourceOverrideEntity row : (List<EpgChannelSourceOverrideEntity>) rows) {
                            if (row != null && row.localChannelId > 0 && row.preferredSourceId > 0
                                    && (!scoped || collect.contains(row.preferredSourceId))) {
                                mappedLocalIds.add(row.localChannelId);
                            }
                        }
                    } catch (Exception e3) {
                    }
                    // Every channel id that has an override entry is also treated as mapped.
                    mappedLocalIds.addAll(owner.loadOverrideMap(playlistId).keySet());
                }
                // Loaded even when the block above was skipped. Looking it up by a target's id
                // gives a stored tvg id that takes precedence over everything else.
                Map overrides = owner.loadOverrideMap(owner.playlistId);
                if (!incoming.isEmpty()) {
                    Iterator it = incoming.iterator();
                    while (it.hasNext()) {
                        // Every incoming channel goes through applyMappedNames before the batch
                        // update, so the update writes the adjusted rows.
                        ChannelLoader.applyMappedNames(
                                (ChaineTVEntity) it.next(), overrides);
                    }
                    database.channelDao().updateAll(incoming);
                    incoming.size();
                }
                ArrayList<Integer> cKeys = new ArrayList<>(existing.size());
                for (Object obj : existing) {
                    cKeys.add(((ChaineTVEntity) obj).id);
                }
                DialogUtils cReducer = new DialogUtils(owner, database, 0);
                Map cPartitions = com.bumptech.glide.e_2.F(cKeys, cReducer, new ThrowHelper(3));
                ArrayList<ChaineTVEntity> cUpdated = new ArrayList<>(existing.size());
                for (Object obj : existing) {
                    ChaineTVEntity source = (ChaineTVEntity) obj;
                    ChaineTVEntity target = (ChaineTVEntity) cPartitions.get(source.id);
                    if (target != null) {
                        target.setName(source.name);
                        target.setLogoUrl(source.logoUrl);
                        target.setStreamUrl(source.streamUrl);
                        String freshTvgId = StringUtils.buildKey(source.tvgId, null, source.name,
                                Integer.toString(source.id));
                        String storedTvgId = (String) overrides.get(target.id);
                        boolean userMapped = mappedLocalIds.contains(target.id);
                        // Precedence: a non-empty stored override always wins. Next, a channel
                        // that is not user-mapped takes the freshly built id if that id is
                        // non-empty, or if the target has none. Otherwise the target keeps its tvg
                        // id. For example, with no override and userMapped true, the id is
                        // unchanged. With userMapped false, a fresh id of "" and a target id of
                        // "abc", "abc" is kept.
                        if (!TextUtils.isEmpty(storedTvgId)) {
                            target.setTvgId(storedTvgId);
                        } else if (!userMapped && (!TextUtils.isEmpty(freshTvgId) || TextUtils.isEmpty(target.tvgId))) {
                            target.setTvgId(freshTvgId);
                        }
                        target.setEpgName(source.epgName);
                        target.lastSeen = source.lastSeen;
                        target.visibility = source.visibility;
                        target.number = source.getNumber();
                        target.position = source.position;
                        target.previousNumber = source.previousNumber;
                        target.lastPosition = source.lastPosition;
                        // groupName keeps the stored value when the source has none. The fields
                        // above it are copied unconditionally.
                        target.groupName = source.groupName != null ? source.groupName : target.groupName;
                        cUpdated.add(target);
                    }
                }
                if (!cUpdated.isEmpty()) {
                    database.channelDao().updateList(cUpdated);
                }
                if (!removed.isEmpty()) {
                    hashDao.insertHashes(removed);
                    removed.size();
                }
                break;
        }
    }
}
