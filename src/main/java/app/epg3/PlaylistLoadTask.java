/*
 * Background step of an M3U import that looks up the playlist by the import task's playlistId and
 * passes the result to the UI thread. Mode 0 posts to loadingActivity: a PlaylistSetupTask in mode
 * 1 when the playlist exists, or an ActivityUpdateTask in mode 3 when it does not. The other mode
 * posts a PlaylistSetupTask in mode 0 on activity whatever the lookup returned, so that task can
 * receive null. optionalFlag and flag are passed on unchanged.
 */
package app.epg3;

import android.app.Activity;

import com.albevo.wave_iptv.entity.PlaylistEntity;

public final class PlaylistLoadTask implements Runnable {
    public final int mode;
    public final M3uPlaylistImportTask loader;
    public final Boolean optionalFlag;
    public final boolean flag;

    public PlaylistLoadTask(M3uPlaylistImportTask importTask, Boolean optionalFlag, boolean flag, int mode) {
        this.mode = mode;
        this.loader = importTask;
        this.optionalFlag = optionalFlag;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                M3uPlaylistImportTask playlistLoadTask2 = this.loader;
                Activity activity = playlistLoadTask2.loadingActivity;
                // The lookup runs on the calling thread, and only the follow-up is moved to the UI
                // thread.
                PlaylistEntity playlistEntity = playlistLoadTask2.playlistDao.findByKey(playlistLoadTask2.playlistId);
                if (playlistEntity != null) {
                    activity.runOnUiThread(new PlaylistSetupTask(playlistLoadTask2, playlistEntity, this.optionalFlag, this.flag, 1));
                    return;
                } else {
                    activity.runOnUiThread(new ActivityUpdateTask(playlistLoadTask2, 3));
                    return;
                }
            default:
                M3uPlaylistImportTask playlistLoadTask22 = this.loader;
                PlaylistEntity loadedPlaylist = playlistLoadTask22.playlistDao.findByKey(playlistLoadTask22.playlistId);
                playlistLoadTask22.activity.runOnUiThread(new PlaylistSetupTask(playlistLoadTask22, loadedPlaylist, this.optionalFlag, this.flag, 0));
                return;
        }
    }
}
