/*
 * Looks up the stored series that matches the snapshot's number, userId and playlistId, and
 * returns a string for it. If a stored row exists with the same title and seriesKey as the given
 * serie, a positive-number externalId is returned after normalization. Otherwise, with that same
 * row, countMatching is run and this.title is returned. No row, or a different title or seriesKey,
 * gives an empty string.
 */
package app.content;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.SerieDao;
import com.albevo.wave_iptv.SerieEntity;

import java.util.Objects;
import java.util.concurrent.Callable;

public final class SerieTitleLoader implements Callable
{
    public final AppDatabase database;
    public final SeriesSnapshot query;
    public final SerieEntity serie;
    public final String title;


    public SerieTitleLoader(AppDatabase obj, SeriesSnapshot obj2, SerieEntity obj3, String obj4)
    {this.database = obj;
        this.query = obj2;
        this.serie = obj3;
        this.title = obj4;
    }


    @Override
    public Object call()
    {
        SeriesSnapshot seriesSnapshot = this.query;
        SerieDao serieDao = this.database.serieDao();
        final SeriesSnapshot seriesSnapshot2 = seriesSnapshot;
        final SerieEntity serieEntity = this.serie;
        final SerieEntity findSerie = serieDao.findSerie(seriesSnapshot2.number, seriesSnapshot2.userId, seriesSnapshot2.playlistId);
        // Objects.equals treats two null titles, or two null keys, as equal.
        if (findSerie != null && Objects.equals(serieEntity.title, findSerie.title) && Objects.equals(serieEntity.seriesKey, findSerie.seriesKey)) {
            final String trimmedInt = AppContextHolder.normalizePositiveNumber(findSerie.externalId);

            
            if (trimmedInt != null) {
                final String string = trimmedInt;
                return string;
            }

            
            serieDao.countMatching(seriesSnapshot2.userId, findSerie.externalId, this.title, seriesSnapshot2.playlistId, seriesSnapshot2.number);

            return this.title;
        }

        
        return "";
    }
}
