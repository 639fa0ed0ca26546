package app.epg3;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Process-wide cache of per-id VOD and series counts. All state is read and written under lock.
 * generation lets invalidateCounts discard loads that began before it.
 */
public abstract class VodSerieCountCache {

    public static final ConcurrentHashMap<Long,Integer> vodCounts = new ConcurrentHashMap();
    public static final ConcurrentHashMap<Long,Integer> serieCounts = new ConcurrentHashMap();

    public static final Object lock = new Object();
    public static final AtomicLong generation = new AtomicLong(0);
    public static volatile boolean vodCountsStale = false;
    public static volatile boolean serieCountsValid = false;
    public static volatile boolean serieCountsStale = false;
    public static volatile boolean vodCountsValid = false;
    public static volatile long serieSourceId = -1L;
    public static volatile long vodSourceId = -1L;
    public static volatile long serieCategoryId = -1L;
    public static volatile long vodPlaylistId = -1L;
    public static volatile int vodTotalCount = -1;
    public static volatile int serieTotalCount = -1;
    public static volatile int vodFavoriteCount = -1;
    public static volatile int serieFavoriteCount = -1;
    public static volatile int vodCountSum = -1;
    public static volatile int serieCountSum = -1;
    /**
     * Special ids: -1000 is the sum of all per-id counts, -2 is the total and -1 is the favorites.
     * A positive id gives its own count; 0 and other negative ids give 0.
     */
    public static int getVodCount(long id) {

        synchronized (lock) {
            // The sum is cached, and a negative value means it is not computed yet. For example,
            // counts {3:4, 7:2} give 6. Before any successful load this returns 0.
            if (id == -1000) {
                // ALL: somme de tous les compteurs, calculée une seule fois
                return(vodCountsValid || vodCountsStale)
                        ? (vodCountSum < 0 ? (vodCountSum = vodCounts.values().stream().mapToInt(integer -> integer.intValue()).sum()) : vodCountSum)
                        : 0;
            } else if (id == -2) {
                // Total
                return Math.max(0, vodTotalCount);
            } else if (id == -1) {
                // Favoris
                return Math.max(0, vodFavoriteCount);
            } else if (id > 0) {
                return vodCounts.getOrDefault(id, 0);
            }
            return 0;
        }
    }

    /**
     * Same id scheme as getVodCount, over the series fields.
     */
    public static int getSerieCount(long id) {

        synchronized (lock) {
            if (id == -1000) {
                // ALL: somme de tous les compteurs, calculée une seule fois
                return(serieCountsValid || serieCountsStale)
                        ? (serieCountSum < 0 ? (serieCountSum = serieCounts.values().stream().mapToInt(integer -> integer.intValue()).sum()) : serieCountSum)
                        : 0;
            } else if (id == -2) {
                // Total
                return Math.max(0, serieTotalCount);
            } else if (id == -1) {
                // Favoris
                return Math.max(0, serieFavoriteCount);
            } else if (id > 0) {
                return serieCounts.getOrDefault(id, 0);
            }
            return 0;
        }
    }

    /**
     * Bumps generation so loads already running do not publish. Both caches become stale, so the
     * isValid checks fail, but the old counts are still served.
     */
    public static void invalidateCounts() {

        synchronized (lock) {
            generation.incrementAndGet();
            vodCountsStale = true;
            serieCountsStale = true;
        }
    }

    /**
     * True only when the cache is loaded, not stale, and was loaded for exactly this playlist and
     * source.
     */
    public static boolean isVodCacheValid(long playlistId, long sourceId) {

        synchronized (lock) {
            boolean valid = (vodCountsValid && !vodCountsStale) &&
                   vodPlaylistId == playlistId && vodSourceId == sourceId;

            return valid;
        }
    }


    public static boolean isSerieCacheValid(long playlistId, long categoryId) {

        synchronized (lock) {
            // The first argument is compared with the value loadSerieCounts stores from its
            // sourceId.
            boolean valid = (serieCountsValid && !serieCountsStale) &&
                   serieSourceId == playlistId && serieCategoryId == categoryId;

            return valid;
        }
    }

    /**
     * The caller reads generation before starting and passes it in. The database reads run outside
     * lock. Either way, a copy of the current map is returned.
     */
    public static ConcurrentHashMap<Long,Integer> loadVodCounts(AppDatabase db, long playlistId, long sourceId, long expectedGeneration) {

        ConcurrentHashMap<Long,Integer> newCounts = new ConcurrentHashMap();

        // Non-positive ids empty the cache and mark it not valid, so isVodCacheValid then fails
        // for any arguments.
        if (playlistId <= 0 || sourceId <= 0) {

            synchronized (lock) {
                // Vérifier la génération même pour les IDs invalides
                if (generation.get() == expectedGeneration) {

                    // Mise à jour atomique
                    vodCounts.clear();

                    // Mettre à jour tous les caches globaux
                    vodTotalCount = 0;
                    vodFavoriteCount = 0;
                    vodCountSum = 0;

                    // Marquer comme invalide
                    vodCountsValid = false;
                    vodCountsStale = false;

                    // Réinitialiser les IDs
                    vodPlaylistId = -1;
                    vodSourceId = -1;

                    return new ConcurrentHashMap(vodCounts);
                }
                return new ConcurrentHashMap(vodCounts);
            }
        }

        // Charger les compteurs dont la clé est > 0
        List< CachedPosition> positions = db.filmDao()
                .findGroupCounts(playlistId, sourceId);

        // Remplir avec positionMs comme clé
        for (CachedPosition pos : positions) {
            // Only positive keys are kept, so they cannot collide with the special ids -1000, -2
            // and -1.
            if (pos.positionMs != null && pos.positionMs > 0) {
                newCounts.put(pos.positionMs, pos.retryCount);
            }
        }

        // Charger aussi les overrides pour les groupes VOD
        try {
            // Récupérer les IDs de tous les groupes VOD
            List<GroupEntity> groups = db.groupDao()
                    .getGroupsByUserType(playlistId, sourceId, "VOD");

            // If the group or override queries throw, the error is swallowed and only the base
            // counts are published.
            Set<Long> groupIds = new LinkedHashSet<>();
            for (GroupEntity g : groups) {
                // Drops duplicate group ids and keeps query order.
                if (g != null && g.id > 0) {
                    groupIds.add(g.id);
                }
            }

            List<Long> groupIdList = new ArrayList<>(groupIds);
            if (!groupIdList.isEmpty()) {
                // Récupérer tous les overrides pour ces groupes
                List< CachedPosition> overrides = db.filmDao()
                        .findCustomGroupCounts(playlistId, new ArrayList<>(groupIdList));

                // Ajouter les overrides au cache (ils remplacent les positions si déjà existantes)
                for (CachedPosition ov : overrides) {
                    // Overrides are applied after the base rows, so for the same key the override
                    // count wins.
                    if (ov != null && ov.positionMs != null) {
                        // Remplacer la valeur si déjà existante par celle de l'override
                        newCounts.put(ov.positionMs, ov.retryCount);
                    }
                }

                
                // Ajouter les groupes sans valeur avec 0
                for (long groupId : groupIdList) {
                    // Groups without a row get 0; counts already present are kept.
                    newCounts.putIfAbsent(groupId, 0);
                }
            }
        } catch (Exception e) {
            // Ignorer les erreurs
            
        }

        // Charger les compteurs globaux
        int total = db.filmDao()
                .countInPlaylist(playlistId, sourceId);
        int favorites = db.filmDao()
                .countFavoriteFilms(playlistId, sourceId);
        // Precomputed so getVodCount(-1000) need not sum again. For example, counts 4, 2 and 0
        // give 6. An int overflow wraps silently.
        int sum = newCounts.values()
                .stream()
                .mapToInt(Integer::intValue)
                .sum();

        synchronized (lock) {
            // Vérifier la génération
            if (generation.get() == expectedGeneration) {

                // Mise à jour atomique
                vodCounts.clear();
                // Cleared and refilled inside lock, so readers holding lock never see a
                // half-filled map.
                vodCounts.putAll(newCounts);

                // Mettre à jour tous les caches globaux
                vodTotalCount = total;
                vodFavoriteCount = favorites;
                vodCountSum = sum;

                // Marquer comme valide
                vodCountsValid = true;
                vodCountsStale = false;

                // Sauvegarder les IDs
                vodPlaylistId = playlistId;
                vodSourceId = sourceId;

                Objects.toString(vodCounts);
                return new ConcurrentHashMap(vodCounts);
            }
            return new ConcurrentHashMap(vodCounts);
        }
    }

    /**
     * Charge les counts SERIES depuis la DB
     * Le résultat n'est enregistré que si la génération n'a pas changé entre-temps
     */
    public static ConcurrentHashMap<Long,Integer> loadSerieCounts(AppDatabase db, long sourceId, long categoryId, long expectedGeneration) {

        // Same flow as loadVodCounts, with sourceId and categoryId in the roles of playlistId and
        // sourceId.
        ConcurrentHashMap<Long,Integer> newCounts = new ConcurrentHashMap();

        if (sourceId <= 0 || categoryId <= 0) {

            synchronized (lock) {
                // Vérifier la génération même pour les IDs invalides
                if (generation.get() == expectedGeneration) {

                    // Mise à jour atomique
                    serieCounts.clear();

                    // Mettre à jour tous les caches globaux
                    serieTotalCount = 0;
                    serieFavoriteCount = 0;
                    serieCountSum = 0;

                    // Marquer comme invalide
                    serieCountsValid = false;
                    serieCountsStale = false;

                    // Réinitialiser les IDs
                    serieSourceId = -1;
                    serieCategoryId = -1;

                    return new ConcurrentHashMap(serieCounts);
                }
                return new ConcurrentHashMap(serieCounts);
            }
        }

        // Charger les compteurs dont la clé est > 0
        List< RefreshState> positions = db.serieDao()
                .getCounts(sourceId, categoryId);

        // Remplir avec timestamp comme clé
        for (RefreshState pos : positions) {
            // Only positive keys are kept, away from the special ids.
            if (pos.timestamp != null && pos.timestamp > 0) {
                newCounts.put(pos.timestamp, pos.count);
            }
        }

        // Charger aussi les overrides pour les groupes SERIES
        try {
            // Récupérer les IDs de tous les groupes SERIES
            List<GroupEntity> groups = db.groupDao()
                    .getGroupsByUserType(sourceId, categoryId, "SERIE");

            Set<Long> groupIds = new LinkedHashSet<>();
            for (GroupEntity g : groups) {
                if (g != null && g.id > 0) {
                    groupIds.add(g.id);
                }
            }

            List<Long> groupIdList = new ArrayList<>(groupIds);
            if (!groupIdList.isEmpty()) {
                // Récupérer tous les overrides pour ces groupes
                List< RefreshState> overrides = db.serieDao()
                        .getCountsForGroups(sourceId, groupIdList);

                // Ajouter les overrides au cache (ils remplacent les positions si déjà existantes)
                for (RefreshState ov : overrides) {
                    if (ov != null && ov.timestamp != null) {
                        // Remplacer la valeur si déjà existante par celle de l'override
                        newCounts.put(ov.timestamp, ov.count);
                    }
                }

                
                // Ajouter les groupes sans valeur avec 0
                for (long groupId : groupIdList) {
                    newCounts.putIfAbsent(groupId, 0);
                }
            }
        } catch (Exception e) {
            // Ignorer les erreurs
            
        }

        // Charger les compteurs globaux
        int total = db.serieDao()
                .countForPlaylist(sourceId, categoryId);
        int favorites = db.serieDao()
                .countFavorites(sourceId, categoryId);
        int sum = newCounts.values()
                .stream()
                .mapToInt(Integer::intValue)
                .sum();

        synchronized (lock) {
            // Vérifier la génération
            if (generation.get() == expectedGeneration) {

                // Mise à jour atomique
                serieCounts.clear();
                serieCounts.putAll(newCounts);

                // Mettre à jour tous les caches globaux
                serieTotalCount = total;
                serieFavoriteCount = favorites;
                serieCountSum = sum;

                // Marquer comme valide
                serieCountsValid = true;
                serieCountsStale = false;

                // Sauvegarder les IDs
                serieSourceId = sourceId;
                serieCategoryId = categoryId;

                Objects.toString(serieCounts);
                return new ConcurrentHashMap(serieCounts);
            }
            return new ConcurrentHashMap(serieCounts);
        }
    }
}
