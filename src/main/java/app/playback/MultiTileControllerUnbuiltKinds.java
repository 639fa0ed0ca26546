// The tile long click that MultiTileController.bindListeners sets, whose listener (FavoriteLongClickListener kind 1) cannot compile here: it calls EpgFragment.onTileLongClick, which the tree's EpgFragment doesn't have (another version of the screen); set apart as it is (only the line that moved, and its import), out of the build.
// Nothing constructs MultiTileController, and bindListeners is reached only through EpgFragment.multiTileController (EpgFragmentAction kind 4), a field nothing sets; the bindListeners that stays sets the focus and click listeners only.
package app.playback;

import app.epg3.EpgFragmentCallbacks;
import app.epg3.FavoriteLongClickListener;
import app.ui.ClickDispatcher;
import app.ui.SwitchingFocusListener;

final class MultiTileControllerUnbuiltKinds {
    // In MultiTileController.bindListeners(PlayerOverlayViews, EpgFragmentCallbacks), in the loop over
    // the tiles, after the click listener; `this` there is the controller.
    void bindTileLongClick(PlayerHolder tile, EpgFragmentCallbacks callbacks) {
            tile.container.setOnLongClickListener(new FavoriteLongClickListener(this, callbacks, tile, 1));
    }

    // ---- The field playbackHolder of MultiTileController (app.epg3.EpgFragmentCallbacks, the guide callbacks class that
    // nothing constructs and that is written against another version of the guide screen), the lines that read or clear
    // it, and bindListeners with its callbacks parameter, as they stood in MultiTileController. Nothing sets
    // playbackHolder (its only writer, EpgFragmentAction kind 4, is in EpgFragmentActionUnbuiltKinds), nothing calls
    // bindListeners with callbacks other than null, and nothing constructs MultiTileController: these lines only ever
    // saw null and did nothing. What stays in MultiTileController is that null case: bindListeners(views) builds the
    // tile click (ClickDispatcher kind 27) with no callbacks, and no volume is set through playbackHolder. `this` below is
    // the controller. They stand here as they are, out of the build.
    public EpgFragmentCallbacks playbackHolder;

    void showPlayerVolume() {
        // In MultiTileController.showPlayer, just before `reset(views);`:
        // Read before reset(), because reset() sets playbackHolder to null.
        EpgFragmentCallbacks playback = playbackHolder;
        // just after `PlayerView playerView = views.playerView;`:
        if (playback != null && playback.fragment.mainPlayer != null) {
            playback.fragment.mainPlayer.setVolume(1f);
        }
    }

    void resetVolume() {
        // In MultiTileController.reset, just after `overlayShown = false;`:
        EpgFragmentCallbacks playbackHolder = this.playbackHolder;
        // at its end, after the tile 0 post:
        if (playbackHolder != null && playbackHolder.fragment.mainPlayer != null) {
            playbackHolder.fragment.mainPlayer.setVolume(1f);
        }
        this.playbackHolder = null;
    }

    /**
     * If tile 0 no longer wraps views.multiTile1, the view hierarchy has changed and the holders
     * are rebuilt. Tiles are added in index order 0 to 3.
     */
    public final void bindListeners(PlayerOverlayViews views, EpgFragmentCallbacks callbacks) {
        if (getTile(0) != null && getTile(0).container != views.multiTile1) {
            tiles.clear();
        }

        if (tiles.isEmpty()) {
            addTile(0, views.multiTile1, true);
            addTile(1, views.multiTile2, false);
            addTile(2, views.multiTile3, false);
            addTile(3, views.multiTile4, false);
        }

        for (PlayerHolder tile : tiles) {
            if (tile.container == null) continue;
            tile.container.setOnFocusChangeListener(new SwitchingFocusListener(this, tile, 24));
            tile.container.setOnClickListener(new ClickDispatcher(this, callbacks, tile, 27));
            // The recovered tile long click is in MultiTileControllerUnbuiltKinds: its listener calls
            // a member another version of EpgFragment has.
        }
    }

    void updateVolumesFullscreen(PlayerHolder tile, boolean audible) {
        // In MultiTileController.updateVolumes, its first line:
        EpgFragmentCallbacks playback = playbackHolder;
        // in the loop over the tiles, the body of `if (tile.fullscreen) {`:
                if (playback != null && playback.fragment.mainPlayer != null) {
                    playback.fragment.mainPlayer.setVolume(audible ? 1f : 0f);
                }
    }
}
