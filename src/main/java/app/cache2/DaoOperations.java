package app.cache2;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVDao;
import com.albevo.wave_iptv.EpisodeDao;
import com.albevo.wave_iptv.FilmDao;
import com.albevo.wave_iptv.SerieDao;

import app.callbacks2.DispatchRunnable;

import app.dispatch2.PlaylistUpdater;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes stored-row lookups by id, transactional inserts and stale-id deletes to the DAO chosen by kind, using the
 * updater's user and playlist ids.
 */
public final class DaoOperations implements ListTransform, ListConsumer,
        RecordBatchConsumer {

    public final PlaylistUpdater context;
    public final int kind;

    public DaoOperations(PlaylistUpdater context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public List transform(List arg) {
        switch (kind) {
            // Kinds 0 and 1 both read stored channels, and any kind above 3 reads films. The series DAO
            // is read from pingFuture and the channel DAO from pingTask.
            case 0: return ((ChaineTVDao) context.pingTask).findByIds(arg, context.userId, context.playlistId);
            case 1: return ((ChaineTVDao) context.pingTask).findByIds(arg, context.userId, context.playlistId);
            case 2: return ((SerieDao) context.pingFuture).findAllInRange(arg, context.userId, context.playlistId);
            case 3: return ((EpisodeDao) context.episodeDao).mergeBatch(arg, context.userId, context.playlistId);
            default: return ((FilmDao) context.filmDao).findByIdsInPlaylist(arg, context.userId, context.playlistId);
        }
    }

    @Override
    public void insertBatch(ArrayList list) {
        // An empty batch opens no transaction.
        if (!list.isEmpty()) {
            ((AppDatabase) context.database).runInTransaction(new DispatchRunnable(context, list, 24));
        }
    }

    @Override
    public void consume(ArrayList list) {
        // consume uses its own kind values: 6 for channels, 7 for series, and any other value,
        // including 0 to 5, for films.
        switch (kind) {
            case 6: ((ChaineTVDao) context.pingTask).setGroupForIds(list, context.userId, context.playlistId); break;
            case 7: ((SerieDao) context.pingFuture).updateOrder(list, context.userId, context.playlistId); break;
            default: ((FilmDao) context.filmDao).deleteByIds(list, context.userId, context.playlistId); break;
        }
    }
}
