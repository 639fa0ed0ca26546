package deletion;

import androidx.sqlite.db.SupportSQLiteDatabase;

import app.content.DeleteStepFunction;
import app.content.ContentStorageManager;
import app.core.SearchIndexManager;
import app.sync3.PlaylistLinkStore;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;


import java.util.ArrayList;

/**
 * The playlist deletion engine of PlaylistManagementViewModel (syncDeps), which PlaylistDeleteTask
 * calls. The recovered code held it under the scrambled name com.google.crypto.tink.internal.s,
 * which is the access-code answer there, so it has a name of its own. A playlist's rows go in one
 * transaction, so a failed delete leaves the playlist whole for the task's restore path.
 */
public final class PlaylistDeletionEngine {
    public AppDatabase database;
    public PlaylistDao playlistDao;
    public ContentStorageManager storage;
    public SearchIndexManager searchIndex;
    public PlaylistLinkStore linkStore;

    /**
     * Deletes the playlist with its content, then, when it was the active one, makes the owner's
     * first remaining playlist active (as PlaylistCleanupTask does) and returns its id; -1 otherwise
     * or when the owner has none left.
     */
    public SyncResult deletePlaylist(long activePlaylistId, PlaylistEntity playlist) {
        long userId = playlist.getUserOwnerId();
        long playlistId = playlist.getPlaylistId();
        deletePlaylistRows(userId, playlistId);
        this.linkStore.removePlaylist(playlistId);
        long nextPlaylistId = -1L;
        if (activePlaylistId == playlistId) {
            ArrayList<PlaylistEntity> remaining = this.playlistDao.findByUser(userId);
            if (!remaining.isEmpty()) {
                nextPlaylistId = remaining.get(0).getPlaylistId();
                this.playlistDao.setActivePlaylist(userId, nextPlaylistId);
            }
        }
        return new SyncResult(nextPlaylistId);
    }

    /** Deletes every playlist with its content and forgets every managed link. */
    public void resetAll() {
        ArrayList<PlaylistEntity> playlists = this.playlistDao.findAll();
        for (PlaylistEntity playlist : playlists) {
            deletePlaylistRows(playlist.getUserOwnerId(), playlist.getPlaylistId());
        }
        this.linkStore.clearAllLinks();
    }

    private void deletePlaylistRows(long userId, long playlistId) {
        // The deleted mark stops any indexing still running for the playlist.
        this.searchIndex.invalidatePlaylist(playlistId);
        SupportSQLiteDatabase db = this.database.getOpenHelper().getWritableDatabase();
        this.database.runInTransaction(() -> {
            // Channels, films, series and EPG, as the content-management delete clears them.
            for (int kind = 0; kind < 4; kind++) {
                new DeleteStepFunction(this.storage, kind).invoke(db, userId, playlistId);
            }
            // Runs while the playlist row still exists: it returns early for a missing playlist.
            this.storage.deletePlaylistData(db, userId, playlistId);
            this.database.customGroupEntryDao().deleteAllEntries(playlistId, userId);
            this.database.playlistEpgSourceDao().deleteByPlaylist(userId, playlistId);
            this.database.playlistServerUrlDao().deleteByPlaylist(playlistId);
            this.database.stalkerStreamRefDao().deleteByPlaylist(playlistId);
            this.playlistDao.deleteById(playlistId);
        });
        // The index rows go on the index's own thread, as after a content-management delete.
        this.searchIndex.executePlaylistAction(playlistId, "playlist_delete");
    }
}
