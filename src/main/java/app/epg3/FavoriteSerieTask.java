/*
 * A Runnable that records or clears one user's favorite for one series in a playlist. The
 * constructor that runs decides the mode. The constructor taking FilmsActivity sets mode 0, which
 * writes the favorite through the DAO directly. The other constructor sets mode 1, which hands
 * everything to AppUtils.saveSerieFavorite along with the current time. In both modes the favorite
 * flag decides whether the entry is added or removed.
 */
package app.epg3;

import app.core.AppUtils;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.SerieFavoriteEntity;

import java.util.Collections;

import stalker.ContentSyncHelper;

public final class FavoriteSerieTask implements Runnable {
    /**
     * Set to 0 by the FilmsActivity constructor and to 1 by the other constructor; it picks the
     * branch taken in run.
     */
    public final int mode;
    public final AppDatabase database;
    public final long userId;
    public final long playlistId;
    public final SerieEntity serie;
    public final boolean favorite;

    public FavoriteSerieTask(AppDatabase appDatabase, long userId, long playlistId, SerieEntity serieEntity, boolean favorite) {
        this.mode = 1;
        this.database = appDatabase;
        this.userId = userId;
        this.playlistId = playlistId;
        this.serie = serieEntity;
        this.favorite = favorite;
    }

    public FavoriteSerieTask(FilmsActivity filmsActivity, boolean favorite, AppDatabase appDatabase, long userId, long playlistId, SerieEntity serieEntity) {
        this.mode = 0;
        this.favorite = favorite;
        this.database = appDatabase;
        this.userId = userId;
        this.playlistId = playlistId;
        this.serie = serieEntity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                // When adding to a playlist that AppUtils.isStalkerPlaylist accepts, the series is
                // first synced through ContentSyncHelper. Any exception from the lookup or the
                // sync is swallowed.
                if (this.favorite) {
                    try {
                        if (AppUtils.isStalkerPlaylist(this.database.playlistDao().findByKey(this.playlistId))) {
                            ContentSyncHelper.syncSeries(this.database, this.userId, this.playlistId, Collections.singletonList(this.serie));
                        }
                    } catch (Exception ignored) {
                        // the favorite is stored even when the sync fails
                    }
                    // The entry is keyed by user, playlist and the series' providerId. It is
                    // stamped with the current time and marked as not deleted and dirty before it
                    // is saved.
                    SerieFavoriteEntity entity = new SerieFavoriteEntity(this.userId, this.playlistId, this.serie.providerId);
                    entity.updatedAt = System.currentTimeMillis();
                    entity.isDeleted = false;
                    entity.dirty = true;
                    this.database.serieFavoriteDao().saveFavorite(entity);
                } else {
                    // Removal uses the same key as the save: providerId, user and playlist.
                    this.database.serieFavoriteDao().removeFavorite(this.serie.providerId, this.userId, this.playlistId);
                }
                return;
            default:
                // Mode 1 leaves both adding and removing to AppUtils.saveSerieFavorite, which
                // receives the favorite flag and a single timestamp.
                long currentTimeMillis = System.currentTimeMillis();
                AppUtils.saveSerieFavorite(this.database, this.userId, this.playlistId, this.serie, this.favorite, currentTimeMillis);
                return;
        }
    }
}
