package app.epg3;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.UpdateService;

import app.cache2.ListTransform;

import java.util.List;

/**
 * Loads the stored rows for one batch of ids in the update service's user and playlist scope, read
 * at call time: kind 0 series, kind 1 films, kind 2 channels. DatabaseSyncTask merges the incoming
 * rows into what this returns.
 */
public final class EntityBatchLoader implements ListTransform {
    public final UpdateService service;
    public final AppDatabase database;
    public final int kind;

    public EntityBatchLoader(UpdateService service, AppDatabase database, int kind) {
        this.service = service;
        this.database = database;
        this.kind = kind;
    }

    @Override
    public List transform(List ids) {
        switch (this.kind) {
            case 0:
                return this.database.serieDao().findAllInRange(ids, this.service.userId, this.service.playlistId);
            case 1:
                return this.database.filmDao().findByIdsInPlaylist(ids, this.service.userId, this.service.playlistId);
            case 2:
                return this.database.chaineTVDao().findByIds(ids, this.service.userId, this.service.playlistId);
            default:
                return null;
        }
    }
}
