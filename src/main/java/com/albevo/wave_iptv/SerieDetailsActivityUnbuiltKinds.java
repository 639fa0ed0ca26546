// The observation that SerieDetailsActivity.onStart starts, which cannot compile here: it reads FavoritesManager.favoriteState, a state the manager has under no name (another version), and its observer, SerieDetailsObserver kind 0, is itself set apart (SerieDetailsObserverUnbuiltKinds); set apart as it is (only the lines that moved, and their imports), out of the build.
package com.albevo.wave_iptv;

import app.epg3.FavoritesManager;
import app.epg3.SerieDetailsObserver;

abstract class SerieDetailsActivityUnbuiltKinds {
    SerieEntity serie;

    // In SerieDetailsActivity.onStart(), after super.onStart(); `this` there is the activity.
    void observeFavoriteState() {
        if (serie != null) {
            FavoritesManager.getOrCreate(this).favoriteState.e(this, new SerieDetailsObserver(this, 0));
        }
    }
}
