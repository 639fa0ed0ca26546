/*
 * Runnable that writes one batch of an M3U import to the database. Mode 0 stores series, mode 1
 * stores films, and other modes store channels. In every mode the items are inserted before their
 * content hashes from results.
 */
package app.epg3;

import java.util.ArrayList;

public final class ListRefreshTask implements Runnable {
    public final int mode;
    public final M3uPlaylistImportTask host;
    public final ArrayList items;
    public final ArrayList results;

    public ListRefreshTask(M3uPlaylistImportTask importTask, ArrayList items, ArrayList results, int mode) {
        this.mode = mode;
        this.host = importTask;
        this.items = items;
        this.results = results;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                M3uPlaylistImportTask serieTask = this.host;
                serieTask.serieDao.insertAll(this.items);
                serieTask.contentHashDao.insertAll(this.results);
                return;
            case 1:
                M3uPlaylistImportTask filmTask = this.host;
                filmTask.filmDao.insertFilms(this.items);
                filmTask.contentHashDao.insertAll(this.results);
                return;
            default:
                M3uPlaylistImportTask channelTask = this.host;
                ArrayList channelDetails = this.items;
                // fillChannelDetails runs on the same list that is inserted next, before the
                // insert.
                channelTask.fillChannelDetails(channelDetails);
                channelTask.channelDao.insertAll(channelDetails);
                channelTask.contentHashDao.insertAll(this.results);
                return;
        }
    }
}
