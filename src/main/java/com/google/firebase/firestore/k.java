package com.google.firebase.firestore;

import android.os.Parcelable;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;

import java.util.concurrent.Callable;

import app.content.ContentMatch;
import app.content.ProviderMediaInfo;
import app.content.MetadataLookupCache;
import app.onboarding.callbacks.LatencyCache;
import app.privavia.sync.AccountAction;
import app.privavia.sync.SyncReporter;
import app.privavia.sync.ThrowingTask;

/**
 * One Callable for several call sites; the kind picks the body and how the three captured values
 * are read.
 * <ul>
 * <li>2: (MetadataLookupCache, ContentMatch, merged ProviderMediaInfo) a transaction body that saves
 * the merged metadata into the stored film or series row the match points at and returns it
 * (InfoMapper).</li>
 * <li>3: (AccessCodeVerifier, deviceId, owner uid) the request of the managed device revoke
 * (sports ClickDispatcher kind 1): the tree has no step that builds it, so the Task fails.</li>
 * <li>5: (EntitlementClient, PairingJournal, session id) the pairing step after a confirmed
 * activation (StepListener mode 1): the tree has no step that does it, so the Task fails.</li>
 * <li>7: (SyncReporter, session, task) a transaction body that runs the report task for the
 * session (SyncReporter, ReportBatcher, EpgProgressCallback).</li>
 * </ul>
 */
public final class k implements Callable<Object> {
    public final Object owner;
    public final Object subject;
    public final Object payload;
    public final int kind;

    public k(Object owner, Object subject, Object payload, int kind) {
        this.owner = owner;
        this.subject = subject;
        this.payload = payload;
        this.kind = kind;
    }

    @Override
    public final Object call() throws Exception {
        switch (kind) {
            case 2: {
                MetadataLookupCache cache = (MetadataLookupCache) owner;
                ContentMatch match = (ContentMatch) subject;
                ProviderMediaInfo merged = (ProviderMediaInfo) payload;
                Parcelable row = cache.readCached(match);
                // Only the row that belongs to this item is written; without one nothing is
                // saved and the merged copy is returned as it is.
                if (!match.matches(row)) {
                    return merged;
                }
                // The fields are the ones ProviderMediaInfo.fromEntity reads back.
                if (row instanceof FilmEntity) {
                    FilmEntity film = (FilmEntity) row;
                    film.trailerUrl = merged.tmdbId;
                    film.imageUrl = merged.plot;
                    film.writer = merged.releaseDate;
                    film.posterUrl = merged.rating;
                    film.releaseDate = merged.imageUrl;
                    film.subtitleUrl = merged.backdropUrl;
                    cache.database.filmDao().updateFilm(film);
                } else {
                    SerieEntity serie = (SerieEntity) row;
                    serie.externalId = merged.tmdbId;
                    serie.genre = merged.plot;
                    serie.tagline = merged.releaseDate;
                    serie.language = merged.rating;
                    serie.posterUrl = merged.imageUrl;
                    serie.director = merged.backdropUrl;
                    cache.database.serieDao().save(serie);
                }
                return merged;
            }
            case 3:
                throw new IllegalStateException("revokeManagedDeviceAccess request step is unavailable");
            case 5:
                throw new IllegalStateException("Premium pairing session step is unavailable");
            case 7: {
                SyncReporter reporter = (SyncReporter) owner;
                LatencyCache session = (LatencyCache) subject;
                // As in PrivaViaRepository.runInDatabase, a session that is no longer current is
                // refused before the task runs.
                reporter.store.checkSession(session);
                if (payload instanceof ThrowingTask) {
                    return ((ThrowingTask) payload).run();
                }
                return ((AccountAction) payload).perform(session);
            }
            default:
                return null;
        }
    }
}
