// A piece of SerieDetailsActivity that reads what the tree has under no name; set apart as they are (only the lines that moved, and their imports), out of the build.
package com.albevo.wave_iptv;

import android.text.TextUtils;
import app.sports.WatchSyncHelper;
import app.ui.ContentType;
import trakt.sync.TraktSyncManager;

abstract class SerieDetailsActivityUnbuiltKinds {
    SerieEntity serie;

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
