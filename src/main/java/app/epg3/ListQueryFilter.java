/*
 * Maps a list of ids to database rows for the user and playlist held by the update service. Kind 0
 * looks up channels by id, kind 1 looks up films in the playlist, and any other kind looks up
 * series through findAllInRange.
 */
package app.epg3;

import app.cache2.ListTransform;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.UpdateService;

import java.util.List;

public final class ListQueryFilter implements ListTransform {
    public final int kind;
    public final UpdateService service;
    public final AppDatabase database;

    public ListQueryFilter(final UpdateService service, final AppDatabase database, final int kind) {
        this.kind = kind;
        this.service = service;
        this.database = database;
    }

    @Override
    public final List transform(final List list) {
        int kind = this.kind;
        AppDatabase db = this.database;
        UpdateService updateService = this.service;
        // The service's userId and playlistId are read on every call rather than copied at
        // construction, so each query uses whatever ids the service holds when transform runs.
        switch (kind) {
            case 0:
                return db.channelDao().findByIds(list, updateService.userId, updateService.playlistId);
            case 1:
                return db.filmDao().findByIdsInPlaylist(list, updateService.userId, updateService.playlistId);
            default:
                return db.serieDao().findAllInRange(list, updateService.userId, updateService.playlistId);
        }
    }
}
