/*
 * Runnable that merges one batch into the database per run, choosing the branch from mode. Each
 * branch works in the same order: write the new rows, build a key list from the incoming rows,
 * pass it to com.bumptech.glide.e_2.F with an EntityBatchLoader and a KeySelector and read the
 * returned map by key, copy incoming fields onto each stored row under per-field keep-if-missing
 * rules, write the merged rows, then record the hash rows. The channel branch also gathers the
 * playlist's manual EPG maps, source overrides and tvg-id overrides so that user-chosen tvg-ids
 * survive the merge.
 */
package app.epg3;

import android.os.PowerManager;
import android.text.TextUtils;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.UpdateService;
import com.albevo.wave_iptv.dao.ContentHashDao;

import app.core.StringUtils;

import java.util.List;

/**
 * Merges a fetched batch into the database: mode 0 channels, 1 series, any other value films. Rows
 * in removed (the new ones) are saved. Rows in entities only update already stored rows matched by
 * key; unmatched ones are skipped, not inserted. The hash rows in deletedIds are written last (insertHashes stores them).
 */
public final class DatabaseSyncTask implements Runnable {

    public final int mode;
    public final UpdateService service;
    public final List removed;
    public final AppDatabase database;
    public final List entities;
    public final List deletedIds;
    public final ContentHashDao dao;

    public DatabaseSyncTask(UpdateService service, List removed, AppDatabase database, List entities, List deletedIds, ContentHashDao dao, int mode) {
        this.mode = mode;
        this.service = service;
        this.removed = removed;
        this.database = database;
        this.entities = entities;
        this.deletedIds = deletedIds;
        this.dao = dao;
    }


    @Override
    public final void run() {

        // Read only by the channel branch, as the playlist whose user mappings protect tvg-ids.
        long playlistId;

        // Arrow-form cases never fall through, so exactly one branch runs per call.
        switch (this.mode) {
            case 0 -> {
                final UpdateService service = this.service;
                final List removedEntities = this.removed;
                final AppDatabase database = this.database;
                final List incomingEntities = this.entities;
                final List deletedIds = this.deletedIds;
                final ContentHashDao dao = this.dao;
                playlistId = service.playlistId;

                // Channels with a manual EPG mapping, a source override or a tvg-id override keep their tvg-id
                java.util.Set protectedChannelIds = new java.util.HashSet();
                // Protected ids are gathered only with a database, a positive user id and a
                // positive playlist id; otherwise the set stays empty and no matched channel is
                // shielded from the incoming tvg-id, though overrides still apply.
                if (service.database != null && service.userId > 0 && playlistId > 0) {
                    // Each lookup has its own try, so a failure reading manual maps still lets
                    // source overrides be read; an exception keeps only the ids added before it.
                    try {
                        java.util.List manualMaps = service.database.epgManualChannelMapDao().getMappings(service.userId, playlistId);
                        java.util.Iterator it = manualMaps.iterator();
                        while (it.hasNext()) {
                            com.albevo.wave_iptv.entity.EpgManualChannelMapEntity map = (com.albevo.wave_iptv.entity.EpgManualChannelMapEntity) it.next();
                            // Null rows and non-positive local ids are skipped; ids are cast to
                            // int so the boxed Integer matches the int channel ids tested with
                            // contains below.
                            if (map != null && map.localChannelId > 0) {
                                protectedChannelIds.add(Integer.valueOf((int) map.localChannelId));
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    try {
                        java.util.List sourceOverrides = service.database.epgChannelSourceOverrideDao().getOverrides(service.userId, playlistId);
                        java.util.Iterator jt = sourceOverrides.iterator();
                        while (jt.hasNext()) {
                            com.albevo.wave_iptv.entity.EpgChannelSourceOverrideEntity override = (com.albevo.wave_iptv.entity.EpgChannelSourceOverrideEntity) jt.next();
                            if (override != null && override.localChannelId > 0) {
                                protectedChannelIds.add(Integer.valueOf((int) override.localChannelId));
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    // A channel with a tvg-id override is marked protected too; in the merge the
                    // override value is applied before protection is consulted.
                    protectedChannelIds.addAll(service.loadTvgIdOverrides(playlistId).keySet());
                }

                // Read whether or not the guard above passed; it is handed to applyMappedNames for
                // each new row and decides each matched row's tvg-id first.
                java.util.HashMap tvgIdOverrides = service.loadTvgIdOverrides(service.playlistId);
                if (!removedEntities.isEmpty()) {
                    for (Object removedEntity : removedEntities) {
                        app.cache2.ChannelLoader.applyMappedNames((ChaineTVEntity) removedEntity, tvgIdOverrides);
                    }
                    // New channel rows are written with updateAll, not an insert, after each has
                    // gone through applyMappedNames.
                    database.chaineTVDao().updateAll(removedEntities);
                    removedEntities.size();
                }

                java.util.ArrayList idsToFetch = new java.util.ArrayList(incomingEntities.size());
                for (Object incomingEntity : incomingEntities) {
                    idsToFetch.add(Integer.valueOf(((ChaineTVEntity) incomingEntity).id));
                }

                // This branch passes EntityBatchLoader mode 2 and KeySelector 3; the result is
                // read below as a map from channel id to stored row, and ids missing from it count
                // as unmatched.
                java.util.Map existingMap = com.bumptech.glide.e_2.F(idsToFetch, new EntityBatchLoader(service, database, 2), new programguide.KeySelector(3));

                java.util.ArrayList updatedEntities = new java.util.ArrayList(incomingEntities.size());
                for (Object incomingEntity : incomingEntities) {
                    ChaineTVEntity existing = (ChaineTVEntity) existingMap.get(((ChaineTVEntity) incomingEntity).id);
                    if (existing != null) {
                        existing.setName(((ChaineTVEntity) incomingEntity).name);
                        existing.setLogoUrl(((ChaineTVEntity) incomingEntity).logoUrl);
                        existing.setStreamUrl(((ChaineTVEntity) incomingEntity).streamUrl);
                        // The incoming tvg-id is resolved from the raw tvg-id, null, the name and
                        // the id as text, before the precedence rules below pick the value to
                        // keep.
                        String incomingTvgId = StringUtils.resolveTvgId(((ChaineTVEntity) incomingEntity).tvgId, null, ((ChaineTVEntity) incomingEntity).name, Integer.toString(((ChaineTVEntity) incomingEntity).id));
                        String overrideTvgId = (String) tvgIdOverrides.get(existing.id);
                        boolean preserveCustomMapping = protectedChannelIds.contains(existing.id);

                        // Precedence: a non-empty override wins; else a protected channel keeps
                        // its stored tvg-id; else the resolved incoming one is taken if non-empty
                        // or if the stored one is empty. Example with no override and no
                        // protection: stored A, incoming B gives B; stored A, incoming empty keeps
                        // A.
                        if (!TextUtils.isEmpty(overrideTvgId)) {
                            existing.setTvgId(overrideTvgId);
                        } else if (!preserveCustomMapping && (!TextUtils.isEmpty(incomingTvgId) || TextUtils.isEmpty(existing.tvgId))) {
                            existing.setTvgId(incomingTvgId);
                        }
                        // Name, urls, EPG name and the number and position fields are copied as
                        // they arrive, even when null or zero; only tvg-id and group have
                        // keep-if-missing rules.
                        existing.setEpgName(((ChaineTVEntity) incomingEntity).epgName);
                        existing.lastSeen = ((ChaineTVEntity) incomingEntity).lastSeen;
                        existing.visibility = ((ChaineTVEntity) incomingEntity).visibility;
                        existing.number = ((ChaineTVEntity) incomingEntity).getNumber();
                        existing.position = ((ChaineTVEntity) incomingEntity).position;
                        existing.previousNumber = ((ChaineTVEntity) incomingEntity).previousNumber;
                        existing.lastPosition = ((ChaineTVEntity) incomingEntity).lastPosition;

                        String incomingGroup = ((ChaineTVEntity) incomingEntity).groupName;
                        // Only a null incoming group keeps the stored one; an empty string still
                        // overwrites it.
                        if (incomingGroup == null) {
                            incomingGroup = existing.groupName;
                        }
                        existing.groupName = incomingGroup;
                        updatedEntities.add(existing);
                    }
                }

                if (!updatedEntities.isEmpty()) {
                    database.chaineTVDao().updateAll(updatedEntities);
                }

                // Hashes are written after the row writes have returned, so a write that throws
                // leaves this batch's hashes unrecorded.
                if (!deletedIds.isEmpty()) {
                    dao.insertHashes(deletedIds);
                }
            }
            case 1 -> {
                final UpdateService service = this.service;
                final List removedEntities = this.removed;
                final AppDatabase database = this.database;
                final List incomingEntities = this.entities;
                final List deletedIds = this.deletedIds;
                final ContentHashDao dao = this.dao;
                PowerManager.WakeLock wakeLock = UpdateService.wakeLock;
                if (!removedEntities.isEmpty()) {
                    // New series use insertAll, whereas new channels go through updateAll.
                    database.serieDao().insertAll(removedEntities);
                    removedEntities.size();
                }

                java.util.ArrayList idsToFetch = new java.util.ArrayList(incomingEntities.size());
                for (Object incomingEntity : incomingEntities) {
                    // Series are keyed by providerId, both in this list and when reading the
                    // returned map.
                    idsToFetch.add(Integer.valueOf(((SerieEntity) incomingEntity).providerId));
                }

                // This branch passes EntityBatchLoader mode 0 and KeySelector 6; channels use 2
                // and 3, films 1 and 7.
                java.util.Map existingMap = com.bumptech.glide.e_2.F(idsToFetch, new EntityBatchLoader(service, database, 0), new programguide.KeySelector(6));

                java.util.ArrayList mergedEntities = new java.util.ArrayList(incomingEntities.size());
                for (Object incomingEntity : incomingEntities) {
                    SerieEntity existing = (SerieEntity) existingMap.get(((SerieEntity) incomingEntity).providerId);
                    if (existing != null) {
                        // Title is always overwritten; genre, poster, language and studio go
                        // through firstNonEmpty with the incoming value first and the stored value
                        // as fallback.
                        existing.title = ((SerieEntity) incomingEntity).title;
                        existing.genre = UpdateService.firstNonEmpty(((SerieEntity) incomingEntity).genre, existing.genre);
                        existing.posterUrl = UpdateService.firstNonEmpty(((SerieEntity) incomingEntity).posterUrl, existing.posterUrl);
                        existing.language = UpdateService.firstNonEmpty(((SerieEntity) incomingEntity).language, existing.language);
                        existing.studio = UpdateService.firstNonEmpty(((SerieEntity) incomingEntity).studio, existing.studio);

                        Long incomingUpdated = ((SerieEntity) incomingEntity).updatedAt;
                        Long existingUpdated = existing.updatedAt;
                        // A null incoming update time keeps the stored one, which may itself be
                        // null.
                        if (incomingUpdated == null) {
                            incomingUpdated = existingUpdated;
                        }
                        existing.updatedAt = incomingUpdated;

                        int incomingSeasonCount = ((SerieEntity) incomingEntity).seasonCount;
                        int existingSeasonCount = existing.seasonCount;
                        // A season count of zero or less counts as missing: incoming 0 with stored
                        // 5 keeps 5, incoming 3 replaces 5 with 3.
                        if (incomingSeasonCount <= 0) {
                            incomingSeasonCount = existingSeasonCount;
                        }
                        existing.seasonCount = incomingSeasonCount;

                        // The setter runs only when the incoming external id is non-empty and
                        // differs from the stored one.
                        if (!TextUtils.isEmpty(((SerieEntity) incomingEntity).externalId) && !TextUtils.equals(((SerieEntity) incomingEntity).externalId, existing.externalId)) {
                            existing.setExternalId(((SerieEntity) incomingEntity).externalId);
                        }
                        mergedEntities.add(existing);
                    }
                }

                if (!mergedEntities.isEmpty()) {
                    // Merged series are written with saveAll, a different DAO call from the
                    // insertAll used for new rows.
                    database.serieDao().saveAll(mergedEntities);
                }

                if (!deletedIds.isEmpty()) {
                    dao.insertHashes(deletedIds);
                }
            }
            default -> {
                final UpdateService service = this.service;
                final List removedEntities = this.removed;
                final AppDatabase database = this.database;
                final List incomingEntities = this.entities;
                final List deletedIds = this.deletedIds;
                final ContentHashDao dao = this.dao;
                PowerManager.WakeLock wakeLock = UpdateService.wakeLock;
                if (!removedEntities.isEmpty()) {
                    // The new films are copied into a fresh ArrayList before insertFilms, so the
                    // DAO receives a list separate from the one held here.
                    database.filmDao().insertFilms(new java.util.ArrayList(removedEntities));
                    removedEntities.size();
                }

                java.util.ArrayList idsToFetch = new java.util.ArrayList(incomingEntities.size());
                for (Object incomingEntity : incomingEntities) {
                    // Films are keyed by their type field, both for the id list and when reading
                    // the returned map.
                    idsToFetch.add(Integer.valueOf(((FilmEntity) incomingEntity).type));
                }

                java.util.Map existingMap = com.bumptech.glide.e_2.F(idsToFetch, new EntityBatchLoader(service, database, 1), new programguide.KeySelector(7));

                java.util.ArrayList mergedEntities = new java.util.ArrayList(incomingEntities.size());
                for (Object incomingEntity : incomingEntities) {
                    FilmEntity existing = (FilmEntity) existingMap.get(((FilmEntity) incomingEntity).type);
                    if (existing != null) {
                        existing.title = ((FilmEntity) incomingEntity).title;
                        // Title is always overwritten; image, release date, poster and description
                        // go through firstNonEmpty with the stored value as fallback, as studio
                        // does below.
                        existing.imageUrl = UpdateService.firstNonEmpty(((FilmEntity) incomingEntity).imageUrl, existing.imageUrl);
                        existing.releaseDate = UpdateService.firstNonEmpty(((FilmEntity) incomingEntity).releaseDate, existing.releaseDate);
                        existing.posterUrl = UpdateService.firstNonEmpty(((FilmEntity) incomingEntity).posterUrl, existing.posterUrl);
                        existing.description = UpdateService.firstNonEmpty(((FilmEntity) incomingEntity).description, existing.description);

                        Long incomingSize = ((FilmEntity) incomingEntity).fileSize;
                        Long existingSize = existing.fileSize;
                        // A null incoming file size keeps the stored one.
                        if (incomingSize == null) {
                            incomingSize = existingSize;
                        }
                        existing.fileSize = incomingSize;

                        int incomingEpisodes = ((FilmEntity) incomingEntity).episodeCount;
                        int existingEpisodes = existing.episodeCount;
                        // Same rule as series seasons: incoming episode count -1 with stored 12
                        // keeps 12.
                        if (incomingEpisodes <= 0) {
                            incomingEpisodes = existingEpisodes;
                        }
                        existing.episodeCount = incomingEpisodes;

                        existing.studio = UpdateService.firstNonEmpty(((FilmEntity) incomingEntity).studio, existing.studio);

                        // The trailer setter runs only for a non-empty incoming url that differs
                        // from the stored one.
                        if (!TextUtils.isEmpty(((FilmEntity) incomingEntity).trailerUrl) && !TextUtils.equals(((FilmEntity) incomingEntity).trailerUrl, existing.trailerUrl)) {
                            existing.setTrailerUrl(((FilmEntity) incomingEntity).trailerUrl);
                        }
                        mergedEntities.add(existing);
                    }
                }

                if (!mergedEntities.isEmpty()) {
                    // New and merged films both go through insertFilms, unlike series, which use
                    // two different calls.
                    database.filmDao().insertFilms(mergedEntities);
                }

                if (!deletedIds.isEmpty()) {
                    dao.insertHashes(deletedIds);
                }
            }
        }
    }
}
