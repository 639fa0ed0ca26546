/*
 * Static helpers that copy channel, film and series rows into a target pair of ids without
 * duplicating rows the database already returns for those ids. Two class-wide key sets, accessed
 * under the class lock in markInFlight and release, let a caller reserve a request key built by
 * buildCacheKey, do the work, then release it. No method here clears completedKeys, so these
 * methods reserve a key only once. The filter methods return the cleaned input ids that the DAO
 * lookup does not find. The insert methods copy only the entities the lookup does not find, query
 * in slices of CHUNK_SIZE, and write every copy in one DAO call.
 */
package stalker;

import android.os.Parcel;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ContentSyncHelper {

    /**
     * Largest slice size used by partitionIntoBatches, so each DAO lookup receives at most 800
     * ids.
     */
    private static final int CHUNK_SIZE = 800;

    /**
     * Executeur dedie (single thread).
     */
    public static final ExecutorService executor =
            Executors.newSingleThreadExecutor();


    /** Cles de requetes actuellement executees ("en cours"). */
    public static final HashSet pendingKeys = new HashSet<>();

    /**
     * Cles deja reservees dans cette session. Cette classe ne la vide
     * jamais.
     */
    public static final HashSet completedKeys = new HashSet<>();

    /**
     * Tente de reserver une cle pour execution. Retourne true (et
     * marque la cle comme en cours) seulement si la cle n'est NI en cours
     * NI deja terminee dans cette session.
     */
    public static synchronized boolean markInFlight(String key) {
        // Because markInFlight also records the key in completedKeys, a key fails here even after
        // release: markInFlight("k") returns true, release("k") runs, and a second
        // markInFlight("k") returns false.
        if (pendingKeys.contains(key) || completedKeys.contains(key)) {
            return false;
        }
        pendingKeys.add(key);
        completedKeys.add(key);
        return true;
    }

    /**
     * Retire la cle des cles en cours ; elle reste dans completedKeys.
     */
    public static synchronized void release(String key) {
        pendingKeys.remove(key);
    }

// ============================================================
// Construction de la cle
// ============================================================

    /**
     * Construit une cle identifiant la requete a partir du type de contenu,
     * des deux identifiants et des empreintes des deux listes.
     */
    public static String buildCacheKey(
            String contentType, long playlistId, long sourceGroupId,
            ArrayList sourceIds, List excludedIds) {

        // List.hashCode depends on element order as well as value, so [1,2] gives 31*(31+1)+2 =
        // 994 while [2,1] gives 31*(31+2)+1 = 1024, and the two lists produce different keys. A
        // null list throws NullPointerException.
        int sourceFingerprint = sourceIds.hashCode();
        int excludedFingerprint = excludedIds.hashCode();

        // For example, ("series", 3, 7, ...) gives "series:3:7:<sourceHash>:<excludedHash>". The
        // colons keep the five parts apart.
        return contentType + ":" + playlistId + ":" + sourceGroupId + ":" + sourceFingerprint + ":" + excludedFingerprint;
    }

    /**
     * Partitionne une liste en tranches de taille fixe.
     */
    public static ArrayList partitionIntoBatches(ArrayList source) {
        ArrayList batches = new ArrayList<>();
        // The slices are subList views of source, not copies. A source of 1700 items gives
        // [0,800), [800,1600) and [1600,1700), three batches in all. An empty source gives an
        // empty result.
        for (int i = 0; i < source.size(); i += CHUNK_SIZE) {
            batches.add(source.subList(i, Math.min(source.size(), i + CHUNK_SIZE)));
        }
        return batches;
    }

    /**
     * Nettoie une liste d'IDs : retire les null et les
     * doublons, et conserve uniquement les valeurs > 0.
     */
    public static ArrayList distinctPositiveIds(Collection raw) {
        HashSet set = new HashSet<>();
        // Every non-null element must be an Integer or the cast fails with ClassCastException. For
        // example, [3, null, 3, 0, -2, 5] yields 3 and 5, in HashSet order rather than input
        // order.
        for (Integer id : (Collection<Integer>) raw) {
            if (id != null && id > 0) set.add(id);
        }
        return new ArrayList<>(set);
    }

    // ---------------------------------------------------------------
    // CHANNELS
    // ---------------------------------------------------------------
    public static ArrayList filterMissingChannels(
            AppDatabase db, long tempCatId, long tempPlaylistId, ArrayList ids) {

        // The batches slice a separate ArrayList copy, so removing from validIds inside the loop
        // does not disturb the slices. For example, ids [5,5,9,0] with the DAO returning id 9 give
        // [5].
        HashSet validIds = new HashSet<>(distinctPositiveIds(ids));
        ArrayList batches = partitionIntoBatches(new ArrayList<>(validIds));

        for (List batch : (List<List>) batches) {
            List existing = db.channelDao().findByIds(batch, tempCatId, tempPlaylistId);

            for (ChaineTVEntity entity : (List<ChaineTVEntity>) existing) {
                validIds.remove(entity.id);
            }
        }

        return new ArrayList<>(validIds);
    }

    public static ArrayList filterMissingFilms(
            AppDatabase db, long tempCatId, long tempPlaylistId, ArrayList ids) {

        HashSet validIds = new HashSet<>(distinctPositiveIds(ids));
        ArrayList batches = partitionIntoBatches(new ArrayList<>(validIds));

        for (List batch : (List<List>) batches) {
            List existing = db.filmDao().findByIdsInPlaylist(batch, tempCatId, tempPlaylistId);

            for (FilmEntity entity : (List<FilmEntity>) existing) {
                // Found films are matched on their type field, and the series variant below
                // matches on providerId.
                validIds.remove(entity.type);
            }
        }

        return new ArrayList<>(validIds);
    }

    public static ArrayList filterMissingSeries(
            AppDatabase db, long tempCatId, long tempPlaylistId, ArrayList ids) {

        HashSet validIds = new HashSet<>(distinctPositiveIds(ids));
        ArrayList batches = partitionIntoBatches(new ArrayList<>(validIds));

        for (List batch : (List<List>) batches) {
            List existing = db.serieDao().findAllInRange(batch, tempCatId, tempPlaylistId);

            for (SerieEntity entity : (List<SerieEntity>) existing) {
                validIds.remove(entity.providerId);
            }
        }

        return new ArrayList<>(validIds);
    }


    public static boolean insertMissingChannels(
            AppDatabase db, long tempCatId, long tempPlaylistId, List cat) {

        ArrayList channels = new ArrayList<>();

        // The per-slice results collect into one list, so nothing is written until every slice has
        // been checked.
        for (List batch : (List<List>) partitionIntoBatches(new ArrayList<>(cat))) {
            ArrayList rawIds = new ArrayList<>(batch.size());
            for (ChaineTVEntity entity : (List<ChaineTVEntity>) batch) {
                if (entity != null) rawIds.add(Integer.valueOf(entity.id));
            }

            HashSet existingIds = new HashSet<>();
            // The DAO is not called for a slice whose entries are all null.
            if (!rawIds.isEmpty()) {
                for (ChaineTVEntity entity : (List<ChaineTVEntity>) db.channelDao().findByIds(rawIds, tempCatId, tempPlaylistId)) {
                    existingIds.add(entity.id);
                }
            }

            for (ChaineTVEntity entity : (List<ChaineTVEntity>) batch) {
                // existingIds holds only rows returned by the query. Two input entities with the
                // same id in one call are therefore both copied.
                if (entity == null || existingIds.contains(entity.id)) continue;

                ChaineTVEntity copy = new ChaineTVEntity();
                copy.id = entity.id;
                // The first id argument goes into playlistId and the second into sourceId. Every
                // other field is taken from the source entity, and groupName is first passed
                // through StringUtils.clean.
                copy.playlistId = tempCatId;
                copy.sourceId = tempPlaylistId;
                copy.setName(entity.name);
                copy.setStreamUrl(entity.streamUrl);
                copy.setLogoUrl(entity.logoUrl);
                copy.setTvgId(entity.tvgId);
                copy.groupName = app.core.StringUtils.clean(entity.groupName);
                copy.number = entity.number;
                copy.visibility = entity.visibility;
                copy.position = entity.position;
                copy.streamType = entity.streamType;
                copy.customSid = entity.customSid;
                copy.setDirectSource(entity.getDirectSource());
                copy.sortIndex = entity.sortIndex;
                copy.favorite = entity.favorite;
                copy.hidden = entity.hidden;
                copy.locked = entity.locked;
                copy.lastWatched = entity.lastWatched;

                channels.add(copy);
            }
        }

        // When nothing is missing, the method returns false and no insert call is made.
        if (channels.isEmpty()) return false;

        db.channelDao().insertAll(channels);
        return true;
    }

    public static boolean insertMissingFilms(
            AppDatabase db, long tempCatId, long tempPlaylistId, List cat) {

        ArrayList films = new ArrayList<>();

        for (List batch : (List<List>) partitionIntoBatches(new ArrayList<>(cat))) {
            ArrayList rawIds = new ArrayList<>(batch.size());
            for (FilmEntity entity : (List<FilmEntity>) batch) {
                if (entity != null) rawIds.add(Integer.valueOf(entity.type));
            }

            HashSet existingIds = new HashSet<>();
            if (!rawIds.isEmpty()) {
                for (FilmEntity entity : (List<FilmEntity>) db.filmDao().findByIdsInPlaylist(rawIds, tempCatId, tempPlaylistId)) {
                    existingIds.add(entity.type);
                }
            }

            for (FilmEntity entity : (List<FilmEntity>) batch) {
                if (entity == null || existingIds.contains(entity.type)) continue;

                // A Parcel round trip builds a separate FilmEntity, so setting startTime and
                // endTime below leaves the caller's entity unchanged.
                Parcel p = Parcel.obtain();
                FilmEntity copy;
                try {
                    entity.writeToParcel(p, 0);
                    // The parcel is rewound so that createFromParcel reads from the start of what
                    // writeToParcel wrote.
                    p.setDataPosition(0);
                    copy = FilmEntity.CREATOR.createFromParcel(p);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when
                    // createFromParcel throws.
                    p.recycle();
                }

                copy.startTime = tempCatId;
                copy.endTime = tempPlaylistId;
                films.add(copy);
            }
        }

        if (films.isEmpty()) return false;

        db.filmDao().insertFilms(films);
        return true;
    }

    public static boolean insertMissingSeries(
            AppDatabase db, long tempCatId, long tempPlaylistId, List cat) {

        ArrayList series = new ArrayList<>();

        for (List batch : (List<List>) partitionIntoBatches(new ArrayList<>(cat))) {
            ArrayList rawIds = new ArrayList<>(batch.size());
            for (SerieEntity entity : (List<SerieEntity>) batch) {
                if (entity != null) rawIds.add(Integer.valueOf(entity.providerId));
            }

            HashSet existingIds = new HashSet<>();
            if (!rawIds.isEmpty()) {
                for (SerieEntity entity : (List<SerieEntity>) db.serieDao().findAllInRange(rawIds, tempCatId, tempPlaylistId)) {
                    existingIds.add(entity.providerId);
                }
            }

            for (SerieEntity entity : (List<SerieEntity>) batch) {
                if (entity == null || existingIds.contains(entity.providerId)) continue;

                Parcel p = Parcel.obtain();
                SerieEntity copy;
                try {
                    entity.writeToParcel(p, 0);
                    p.setDataPosition(0);
                    copy = SerieEntity.CREATOR.createFromParcel(p);
                } finally {
                    p.recycle();
                }

                // The first id argument is written into updatedAt and the second into
                // episodeNumber.
                copy.updatedAt = tempCatId;
                copy.episodeNumber = tempPlaylistId;
                series.add(copy);
            }
        }

        if (series.isEmpty()) return false;

        db.serieDao().insertAll(series);
        return true;
    }

    /** Copies the given series into the playlist's tables where they are missing (the favorite's series sync). */
    public static boolean syncSeries(AppDatabase db, long userId, long playlistId, List series) {
        // userId is passed as the first id, so it ends up in updatedAt on each copy.
        return insertMissingSeries(db, userId, playlistId, series);
    }

    /** Saves the given series into the playlist's tables where they are missing; the same copy as syncSeries. */
    public static boolean saveSeries(AppDatabase db, long userId, long playlistId, List series) {
        return insertMissingSeries(db, userId, playlistId, series);
    }
}
