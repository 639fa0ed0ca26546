package app.epg3;

import app.core.SyncDaoImpl;
import app.sync3.SyncManager;
import app.ui.ContentType;

import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.FilmEntity;

import trakt.sync.MediaIds;

public final class FilmProgressSaveTask implements Runnable {
    public final FilmDetailsActivity activity;

    public final long filmId;

    public final long position;

    public final int providerId;

    public final SyncDaoImpl imageRequest;

    public final FilmEntity film;

    public final boolean resume;

    public final MediaIds source;


    public FilmProgressSaveTask(
            FilmDetailsActivity activity,
            long filmId,
            long position,
            int providerId,
            SyncDaoImpl imageRequest,
            FilmEntity film,
            boolean resume,
            MediaIds source
    ) {

        this.activity = activity;
        this.filmId = filmId;
        this.position = position;
        this.providerId = providerId;
        this.imageRequest = imageRequest;
        this.film = film;
        this.resume = resume;
        this.source = source;
    }

    @Override
    public void run() {
        // Local database writes come first, then a sync request for the same user and playlist,
        // then optional tracking. The UI step is posted to mainHandler last rather than run
        // directly here.
        activity.database.filmProgressDao().deleteFilmProgressByType(providerId, filmId, position);
        // The film row's position and watched flag go back to 0 and its MOVIE history entry is
        // dropped; the MOVIE scope is logged as changed for the sync requested below.
        activity.database.filmDao().updateFilmProgress(filmId, position, 0L, providerId);
        activity.database.filmDao().setWatched(filmId, providerId, position, false);
        activity.database.watchHistoryDao().delete(filmId, position, "MOVIE", String.valueOf(providerId));
        activity.database.changeLogDao().markChanged(filmId, position, "MOVIE");
        imageRequest.insertRecord(position, film);

        SyncManager.getInstance(activity.getApplicationContext())
                .requestSync(filmId, position);

        // Tracking needs both the resume flag and a non-null source; without them only the local
        // and sync steps run.
        if (resume && source != null) {
            activity.syncManager.localCache.enqueueTask(
                    filmId,
                    position,
                    7,
                    ContentType.MOVIE,
                    source,
                    null,
                    true,
                    null,
                    null,
                    0,
                    true,
                    false,
                    providerId
            );
        }

        activity.mainHandler.post(new FilmDetailsRunnable(activity, 21));
    }
}
