package app.cache2;

import com.albevo.wave_iptv.EpisodeDao;
import com.albevo.wave_iptv.SerieDao;

import app.dispatch2.PlaylistUpdater;

import java.util.ArrayList;

/** kind 0: SerieDao.updateOrder, 1: EpisodeDao.removeByKeys */
public final class BatchWriter implements RecordBatchConsumer {

    public final int kind;
    public final UpdateSession owner;

    public BatchWriter(UpdateSession owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void consume(ArrayList keys) {
        // The DAO, user and playlist are read from the owning session's updater on each call; the
        // updater's database constructor keeps the series DAO in pingFuture.
        PlaylistUpdater updater = owner.state;
        switch (kind) {
            case 0: ((SerieDao) updater.pingFuture).updateOrder(keys, updater.userId, updater.playlistId); break;
            // Any kind other than 0 removes episodes by key.
            default: ((EpisodeDao) updater.episodeDao).removeByKeys(updater.userId, updater.playlistId, keys); break;
        }
    }
}
