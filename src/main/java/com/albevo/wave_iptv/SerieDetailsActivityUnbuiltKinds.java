// Two pieces of SerieDetailsActivity that read what the tree has under no name; set apart as they are (only the lines that moved, and their imports), out of the build.
package com.albevo.wave_iptv;

import android.text.TextUtils;
import app.sports.WatchSyncHelper;
import app.ui.ContentType;
import trakt.sync.TraktSyncManager;
import stalker.CatalogRegistry;
import com.albevo.wave_iptv.entity.PlaylistEntity;

abstract class SerieDetailsActivityUnbuiltKinds {
    SerieEntity serie;

    // 1. The local-playlist test, its middle clause: SerieEntity has no sourceId (another entity version).
    void localPlaylistSourceClause(long playlistId, PlaylistEntity currentPlaylist) {
            Long sourceId = this.serie.sourceId;
            // A playlist is local when the catalog registry knows it, when the series' source maps
            // to it, or when it is the current Stalker playlist.
            boolean localPlaylist = false
                    || sourceId != null && CatalogRegistry.findOwnerId(sourceId.longValue()) == playlistId;
    }

    // 2. After the TMDB id was found (its fetch from the server stays): the Trakt progress sync of the series, a
    // WatchSyncHelper.syncProgress(long, ContentType, String) that exists nowhere.
    void traktProgressSync(String tmdb, TraktSyncManager traktRepository, long userId) {
            if (!TextUtils.isEmpty(tmdb)) {
                try {
                    TraktSyncManager repository = traktRepository;
                    long currentUserId = userId;
                    ContentType type = ContentType.TV;
                    new WatchSyncHelper(repository).syncProgress(currentUserId, type, tmdb);
                } catch (RuntimeException ignored) {}
            }
    }
}
