package app.epg3;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;

import app.playback.MultiTileController;
import app.playback.PlayerOverlayViews;
import stalker.StalkerUtils;

/**
 * Applies an asynchronously loaded result to its target only when it still matches the current
 * request. Mode 0 stores a film on a player activity when the index still matches its current
 * film, records the film context in the intent for network results, and rebinds the details. Any
 * other mode passes overlay views to a multi tile controller while it is active and its generation
 * equals the index.
 */
public final class LoadResultApplyTask implements Runnable {

    public final Object target;
    public final Object payload;
    public final int index;
    public final boolean fromNetwork;
    public final boolean fromCache;
    public final int mode;

    public LoadResultApplyTask(Object target, int index, Object payload, boolean fromNetwork, boolean fromCache, int mode) {
        this.mode = mode;
        this.target = target;
        this.index = index;
        this.payload = payload;
        this.fromNetwork = fromNetwork;
        this.fromCache = fromCache;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        boolean fromCache = this.fromCache;
        boolean fromNetwork = this.fromNetwork;
        Object payload = this.payload;
        int index = this.index;
        Object target = this.target;
        switch (mode) {
            case 0:
                VideoPlayerActivity activity = (VideoPlayerActivity) target;
                FilmEntity film = (FilmEntity) payload;
                // A load that finishes after the current film has changed fails this check and is
                // dropped.
                if (activity.isCurrentFilm(index)) {
                    activity.film = film;
                    if (fromNetwork)
                        StalkerUtils.putFilmContext(activity.getIntent(), film, fromCache);
                    activity.bindFilmDetails();
                }
                break;
            default:
                MultiTileController controller = (MultiTileController) target;
                PlayerOverlayViews views = (PlayerOverlayViews) payload;
                // Here index is compared as a generation number; any mismatch, or an inactive
                // controller, discards the result.
                if (controller.active && index == controller.generation)
                    controller.layoutSingleTile(views, fromNetwork, fromCache);
                break;
        }
    }
}
