/*
 * Renames a playlist for M3uPlaylistImportTask in two stages. Mode 0 sets the name, decides the
 * active flag, saves through playlistDao and queues the second stage on the activity's UI thread.
 * Mode 1 calls finishAfterDelay with the playlist id, the name and the three flags.
 */
package app.epg3;

import account.SessionManager;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.ArrayList;

public final class PlaylistRenamer implements Runnable {
    public final int mode;
    public final boolean updateActive;
    public final boolean updateOwner;
    public final boolean reloadAfter;
    public final M3uPlaylistImportTask presenter;
    public final String newName;
    public final PlaylistEntity playlist;

    public PlaylistRenamer(M3uPlaylistImportTask presenter, PlaylistEntity playlist, String newName, boolean updateActive, boolean updateOwner, boolean reloadAfter) {
        this.mode = 0;
        this.presenter = presenter;
        this.playlist = playlist;
        this.newName = newName;
        this.updateActive = updateActive;
        this.updateOwner = updateOwner;
        this.reloadAfter = reloadAfter;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                M3uPlaylistImportTask importTask = this.presenter;
                SessionManager sessionManager = importTask.session;
                PlaylistEntity playlistEntity = this.playlist;
                String str = this.newName;
                playlistEntity.setName(str);
                PlaylistDao playlistDao = importTask.playlistDao;
                ArrayList<PlaylistEntity> findByUser = playlistDao.findByUser(playlistEntity.getUserOwnerId());
                // The playlist becomes active when it is its owner's only stored playlist or the
                // owner has none stored yet. A second playlist for the same owner is deactivated
                // instead if it was active.
                if ((findByUser.size() == 1 && findByUser.get(0).getPlaylistId() == playlistEntity.getPlaylistId()) || findByUser.isEmpty()) {
                    playlistEntity.setActive(true);
                    // The playlist task starts only when the owner is the session's active user.
                    if (sessionManager.getActiveUserId() == playlistEntity.getUserOwnerId()) {
                        sessionManager.runPlaylistTask(playlistEntity.getPlaylistId());
                    }
                } else if (playlistEntity.isActive()) {
                    playlistEntity.setActive(false);
                }
                // The save runs after both name and active flag are set, so a single write stores
                // both.
                playlistDao.savePlaylist(playlistEntity);
                // The second stage gets the same values with the booleans passed first, and that
                // argument order is what selects mode 1.
                importTask.activity.runOnUiThread(new PlaylistRenamer(importTask, this.updateActive, this.updateOwner, str, playlistEntity, this.reloadAfter));
                return;
            default:
                this.presenter.finishAfterDelay(this.playlist.getPlaylistId(), this.newName, this.updateActive, this.updateOwner, this.reloadAfter);
                return;
        }
    }

    public PlaylistRenamer(M3uPlaylistImportTask presenter, boolean updateActive, boolean updateOwner, String newName, PlaylistEntity playlist, boolean reloadAfter) {
        this.mode = 1;
        this.presenter = presenter;
        this.updateActive = updateActive;
        this.updateOwner = updateOwner;
        this.newName = newName;
        this.playlist = playlist;
        this.reloadAfter = reloadAfter;
    }
}
