/*
 * Queries the fragment's database through PlaylistDao.findByUser with the stored id, on whichever
 * thread runs this runnable, then posts a PlaylistUpdateTask carrying the resulting list to the
 * fragment's main handler. Both kinds run the same query and differ only in the kind handed on:
 * kind 0 posts kind 1, and any other kind posts kind 0.
 */
package app.epg3;

import com.albevo.wave_iptv.MyWaveFragment;
import com.albevo.wave_iptv.dao.PlaylistDao;

import java.util.ArrayList;

public final class PlaylistRefreshRunnable implements Runnable {

    public final int kind;
    public final MyWaveFragment fragment;
    public final long playlistId;

    public PlaylistRefreshRunnable(MyWaveFragment fragment, long playlistId, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.playlistId = playlistId;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MyWaveFragment f = this.fragment;
                PlaylistDao dao = f.database.playlistDao();
                long pid = this.playlistId;
                ArrayList entities = dao.findByUser(pid);
                // Handing the list to mainHandler moves the follow-up onto that handler's thread.
                f.mainHandler.post(new PlaylistUpdateTask(f, pid, entities, 1));
                break;
            default:
                MyWaveFragment f2 = this.fragment;
                PlaylistDao dao2 = f2.database.playlistDao();
                long pid2 = this.playlistId;
                ArrayList entities2 = dao2.findByUser(pid2);
                f2.mainHandler.post(new PlaylistUpdateTask(f2, pid2, entities2, 0));
        }

    }

}
