// The recovered return of kind 2 (kind2Return: a section built from the snapshots and from a section-item DAO that this database has not, through a TraktSyncUtils.buildSection that exists nowhere) and kind 1 of BackgroundTask (activation of the user's playlist from a SyncSnapshot), reached only through ActivationContinuation mode 2, which nothing in this tree builds; set apart as it is, out of the build.
package app.epg3;

import account.SessionManager;

import app.sports.WatchSyncHelper;
import app.sync3.SyncSnapshot;
import app.ui.ContentType;

import com.albevo.wave_iptv.AppDatabase;

import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.dao.TraktSectionSnapshotDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import trakt.sync.TraktSyncUtils;

final class BackgroundTaskUnbuiltKinds {
    final Object source;
    final Object extra;
    final long ownerId;

    BackgroundTaskUnbuiltKinds(Object source, Object extra, long ownerId) {
        this.source = source;
        this.extra = extra;
        this.ownerId = ownerId;
    }

    final Object call() {
        switch (1) {
            case 1: {
                WatchSyncHelper helper = (WatchSyncHelper) source;
                SyncSnapshot snapshot = (SyncSnapshot) extra;
                PlaylistDao playlistDao = (PlaylistDao) helper.playlistDao;
                // -1 is returned when no playlist was activated, including when any exception was
                // swallowed.
                Long playlistId = -1L;

                try {
                    long playlistKey = -1L;
                    if (snapshot != null && snapshot.playlistKey != -1L) {
                        PlaylistEntity entity = playlistDao.findByKey(snapshot.playlistKey);
                        // The snapshot's playlist is activated only if it belongs to ownerId.
                        // Otherwise the active playlist is left unchanged.
                        if (entity != null && entity.getUserOwnerId() == ownerId) {
                            playlistKey = entity.getPlaylistId();
                        }
                    }
                    if (playlistKey != -1L) {
                        playlistDao.updateOrder(ownerId, playlistKey);
                        ((SessionManager) helper.context).updateActivePlaylist(ownerId, playlistKey, true);
                        playlistId = playlistKey;
                    }
                } catch (Exception ignored) {}
                return playlistId;
            }
        }
        return null;
    }

    /** Kind 2's recovered return, as it was. */
    final Object kind2Return(AppDatabase db, TraktSectionSnapshotDao snapshotDao, String typeName, ContentType contentType) {
                return TraktSyncUtils.buildSection(
                        snapshotDao.findByType(ownerId, typeName),
                        db.traktSectionItemDao().getItems(ownerId, contentType.name()));
    }
}
