/*
 * Orders sync-related lists so the item matching activeId comes first; kind chooses which element
 * type is cast and which field identifies the active item. Kinds 2 and 1 sort wrapped film and
 * series items by descending position, then trimmed title ignoring case, then that field. Kinds 0
 * and 3 sort raw entities by the field ascending with a numeric tie-break. Any other kind only
 * moves the active playlist mapping to the front.
 */
package app.content;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.PlaylistSyncMappingEntity;

import java.util.Comparator;

public final class SyncOrderComparator implements Comparator {

    /**
     * Selects the branch; list elements must match that branch's type or compare throws
     * ClassCastException.
     */
    public final int kind;
    public final long activeId;

    public SyncOrderComparator(long activeId, int kind) {
        this.kind = kind;
        this.activeId = activeId;

    }

    @Override
    public final int compare(final Object a, final Object b) {

        switch (this.kind) {



            case 2: {
                final FilmItem i1 = (FilmItem) a;
                final FilmItem i2 = (FilmItem) b;

                final FilmEntity f1 = i1.film;
                final FilmEntity f2 = i2.film;

                final boolean a1 = f1.endTime == activeId;
                final boolean a2 = f2.endTime == activeId;

                // Keep the active item first.
                if (a1 != a2) {
                    return a1 ? -1 : 1;
                }

                int result;
                // Arguments are swapped so higher positions sort first: positions 5 and 2 give -1,
                // which puts the item at position 5 ahead.
                final int posCmp = Integer.compare(i2.position, i1.position);
                if (posCmp != 0) {
                    result = posCmp;
                } else {
                    final String t1 = ContentRecommender.trimOrEmpty(f1.title);
                    final String t2 = ContentRecommender.trimOrEmpty(f2.title);
                    result = t1.compareToIgnoreCase(t2);
                    if (result == 0) {
                        // Last tie-break on endTime ascending, so films with equal position and
                        // title still get a consistent order.
                        result = Long.compare(i1.film.endTime, i2.film.endTime);
                    }
                }

                return result;
            }



            case 1: {
                final SerieItem i1 = (SerieItem) a;
                final SerieItem i2 = (SerieItem) b;

                final SerieEntity f1 = i1.serie;
                final SerieEntity f2 = i2.serie;

                // Series are matched against activeId by episodeNumber, the same field used for
                // the final tie-break.
                final boolean a1 = f1.episodeNumber == activeId;
                final boolean a2 = f2.episodeNumber == activeId;

                // Keep the active item first.
                if (a1 != a2) {
                    return a1 ? -1 : 1;
                }

                int result;
                final int posCmp = Integer.compare(i2.position, i1.position);
                if (posCmp != 0) {
                    result = posCmp;
                } else {
                    final String t1 = ContentRecommender.trimOrEmpty(ContentRecommender.serieTitle(f1));
                    final String t2 = ContentRecommender.trimOrEmpty(ContentRecommender.serieTitle(f2));
                    result = t1.compareToIgnoreCase(t2);
                    if (result == 0) {
                        result = Long.compare(i1.serie.episodeNumber, i2.serie.episodeNumber);
                    }
                }

                return result;
            }



            case 0: {
                final boolean a1 = ((SerieEntity) a).episodeNumber == activeId;
                final boolean a2 = ((SerieEntity) b).episodeNumber == activeId;

                if (a1 != a2) {
                    return a1 ? -1 : 1;
                } else {
                    final SerieEntity s1 = (SerieEntity) a;
                    final SerieEntity s2 = (SerieEntity) b;


                    // Ascending by episodeNumber, then providerId; for example, episode numbers 3
                    // and 7 give -1.
                    final int cmp = Long.compare(s1.episodeNumber, s2.episodeNumber);
                    int res;
                    if (cmp != 0) {
                        res = cmp;
                    } else {
                        res = Integer.compare(s1.providerId, s2.providerId);
                    }


                    return res;
                }


            }


            case 3: {
                final FilmEntity f1 = (FilmEntity) a;
                final FilmEntity f2 = (FilmEntity) b;
                final boolean a1 = f1.endTime == activeId;
                final boolean a2 = f2.endTime == activeId;

                if (a1 != a2) {
                    return a1 ? -1 : 1;
                } else {
                    // Long.compare returns only -1, 0 or 1, so narrowing it to int keeps the sign.
                    final long cmp = Long.compare(f1.endTime, f2.endTime);
                    int res;
                    if (cmp != 0) {
                        res = (int) cmp;
                    } else {
                        res = Integer.compare(f1.type, f2.type);
                    }

                    return res;
                }
            }
            default: {
                // Arguments are swapped so a mapping whose playlistId equals activeId sorts before
                // any other. Two non-active mappings compare equal, so a stable sort keeps their
                // order.
                return Boolean.compare(((PlaylistSyncMappingEntity) b).playlistId == activeId, ((PlaylistSyncMappingEntity) a).playlistId == activeId);
            }
        }
    }
}
