package app.content;

import android.os.Parcelable;
import android.util.LruCache;

import com.albevo.wave_iptv.AppDatabase;

import java.util.HashMap;
import java.util.concurrent.Executor;

/**
 * State of the metadata lookups: the database the results are stored in, the executor the
 * responses are mapped on, the finished results by key and the lookups still running by key.
 * Callers lock on this object while they move a key from quaternary to tertiary.
 */
public final class MetadataLookupCache {
    public final AppDatabase database;
    public final Executor executor;
    /** Finished results as TimedCacheEntry, by cache key. */
    public final LruCache tertiary;
    /** Lookups still running, by cache key. */
    public final HashMap quaternary;

    public MetadataLookupCache(AppDatabase database, Executor executor) {
        this.database = database;
        this.executor = executor;
        this.tertiary = new LruCache(100);
        this.quaternary = new HashMap();
    }

    /**
     * The stored row the match points at: the film for a movie, else the series, or null when
     * there is none. The match's id is the user, providerId the playlist and number the film or
     * series id, the keys ContentMatch.find compared.
     */
    public final Parcelable readCached(ContentMatch match) {
        if (match.movie) {
            return database.filmDao().findFilm(match.number, match.id, match.providerId);
        }
        return database.serieDao().findSerie(match.number, match.id, match.providerId);
    }
}
