/*
 * Maps a list of ids to entities through the DAO chosen by mode, scoping every query to the
 * owner's playlistId and syncTime; the DAO result is returned unchanged.
 */
package app.cache2;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVDao;
import com.albevo.wave_iptv.FilmDao;
import com.albevo.wave_iptv.SerieDao;

import java.util.List;

// Looks up channels (mode 0), series (mode 1) or films (other modes) for a list of ids.
public final class ListMapper implements ListTransform {
    public final int mode;
    public final ChannelLoader owner;
    public final AppDatabase database;

    /**
     * owner's playlistId and syncTime are read on each transform call, not captured when the
     * mapper is built.
     */
    public ListMapper(ChannelLoader owner, AppDatabase database, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.database = database;
    }

    @Override
    public List transform(List ids) {
        switch(this.mode) {
        case 0: {
            ChaineTVDao dao = this.database.chaineTVDao();
            ChannelLoader owner = this.owner;
            return dao.findByIds(ids, owner.playlistId, owner.syncTime);
        }
        case 1: {
            SerieDao dao = this.database.serieDao();
            ChannelLoader owner = this.owner;
            // Series go through findAllInRange rather than an id lookup, with the same playlist
            // and time arguments.
            return dao.findAllInRange(ids, owner.playlistId, owner.syncTime);
        }
        default: {
            FilmDao dao = this.database.filmDao();
            ChannelLoader owner = this.owner;
            return dao.findByIdsInPlaylist(ids, owner.playlistId, owner.syncTime);
        }
        }
    }
}
