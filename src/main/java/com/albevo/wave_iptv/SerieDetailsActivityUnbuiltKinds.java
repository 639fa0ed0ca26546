// The observation that SerieDetailsActivity.onStart starts, which cannot compile here: it reads FavoritesManager.favoriteState, a state the manager has under no name (another version), and its observer, SerieDetailsObserver kind 0, is itself set apart (SerieDetailsObserverUnbuiltKinds); set apart as it is (only the lines that moved, and their imports), out of the build.
package com.albevo.wave_iptv;

import app.epg3.FavoritesManager;
import app.epg3.SerieDetailsObserver;
import android.text.TextUtils;
import app.sports.WatchSyncHelper;
import app.ui.ContentType;
import trakt.sync.TraktSyncManager;
import stalker.CatalogRegistry;
import com.albevo.wave_iptv.entity.PlaylistEntity;

abstract class SerieDetailsActivityUnbuiltKinds {
    SerieEntity serie;

    // In SerieDetailsActivity.onStart(), after super.onStart(); `this` there is the activity.
    void observeFavoriteState() {
        if (serie != null) {
            FavoritesManager.getOrCreate(this).favoriteState.e(this, new SerieDetailsObserver(this, 0));
        }
    }

    // Also set apart (wave 159): two pieces of SerieDetailsActivity that read what the tree has under no name.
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
