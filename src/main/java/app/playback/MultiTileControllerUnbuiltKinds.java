// The tile long click that MultiTileController.bindListeners sets, whose listener (FavoriteLongClickListener kind 1) cannot compile here: it calls EpgFragment.onTileLongClick, which the tree's EpgFragment doesn't have (another version of the screen); set apart as it is (only the line that moved, and its import), out of the build.
// Nothing constructs MultiTileController, and bindListeners is reached only through EpgFragment.multiTileController (EpgFragmentAction kind 4), a field nothing sets; the bindListeners that stays sets the focus and click listeners only.
package app.playback;

import app.epg3.EpgFragmentCallbacks;
import app.epg3.FavoriteLongClickListener;

final class MultiTileControllerUnbuiltKinds {
    // In MultiTileController.bindListeners(PlayerOverlayViews, EpgFragmentCallbacks), in the loop over
    // the tiles, after the click listener; `this` there is the controller.
    void bindTileLongClick(PlayerHolder tile, EpgFragmentCallbacks callbacks) {
            tile.container.setOnLongClickListener(new FavoriteLongClickListener(this, callbacks, tile, 1));
    }
}
