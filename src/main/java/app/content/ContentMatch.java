/*
 * Identifies which local movie or series entity a media item points at by scanning the objects in
 * its genres list for one whose three numeric fields equal the given id, the item's localId and
 * its localPosition. It also keeps the text needed to recognize that entity again. find returns
 * null when any input fails its checks or nothing matches. matches later compares a Parcelable
 * only by stored text, never by the numeric keys.
 */
package app.content;

import android.os.Parcelable;

import app.ui.ContentType;
import app.ui.MediaItem2;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;

import java.util.Objects;

public final class ContentMatch {
    public final long id;
    public final String title;
    public final String seriesTitle;
    public final boolean movie;
    public final long providerId;
    public final int number;

    public ContentMatch(long id, MediaItem2 item, String title, String seriesTitle) {
        this.id = id;
        this.providerId = item.localId;
        this.number = (int) item.localPosition;
        this.movie = item.type == ContentType.MOVIE;
        this.title = title;
        this.seriesTitle = seriesTitle;
    }

    public static ContentMatch find(long id, MediaItem2 item) {
        // All keys must be positive and the item local; localPosition above Integer.MAX_VALUE is
        // rejected so the int cast in the constructor cannot wrap (3000000000 returns null).
        if (id <= 0L || !item.local || item.localId <= 0L
                || item.localPosition <= 0L || item.localPosition > Integer.MAX_VALUE) return null;

        // The first matching entity wins; movies only consider FilmEntity and TV items only
        // SerieEntity, while other entries are skipped.
        for (Object genre : item.genres) {
            if (item.type == ContentType.MOVIE && genre instanceof FilmEntity) {
                FilmEntity film = (FilmEntity) genre;
                if (film.startTime == id && film.endTime == item.localId
                        && film.type == item.localPosition) {
                    return new ContentMatch(id, item, film.title, null);
                }
            } else if (item.type == ContentType.TV && genre instanceof SerieEntity) {
                SerieEntity serie = (SerieEntity) genre;
                if (serie.serieId == id && serie.episodeNumber == item.localId
                        && serie.providerId == item.localPosition) {
                    return new ContentMatch(id, item, serie.title, serie.backdropUrl);
                }
            }
        }
        return null;
    }

    public final boolean matches(Parcelable item) {
        if (movie && item instanceof FilmEntity) {
            // Objects.equals treats two null titles as equal.
            return Objects.equals(title, ((FilmEntity) item).title);
        }
        if (!movie && item instanceof SerieEntity) {
            SerieEntity serie = (SerieEntity) item;
            return Objects.equals(title, serie.title)
                    && Objects.equals(seriesTitle, serie.backdropUrl);
        }
        return false;
    }
}
