/*
 * Packages one deferred action as a Kotlin Function0 whose branch depends on kind, acting either
 * on an EpgFragment's multi-tile player layout or on a PrivaViaSyncController. The tile actions
 * read the fragment's MultiTileController and change tileCount, mainIndex, focusIndex or
 * fullscreenIndex. They then relayout, move focus and call updateVolumes so each player's volume
 * follows the new layout. Tile actions return Unit even when a guard stops them early.
 */
package app.epg3;

import android.view.View;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import app.privavia.PrivaViaSyncController;
import app.playback.MultiTileController;
import app.playback.OverlayHolder;
import app.playback.PlayerHolder;
import app.playback.PlayerOverlayViews;

import com.albevo.wave_iptv.EpgFragment;

import java.util.concurrent.CompletableFuture;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Actions sur les tuiles multi-écran de [EpgFragment] (et requête PrivaVia).
 */
public final class EpgActionFunction implements Function0<Object> {
    /**
     * Selects the action run by invoke(): 0 removes the tile at index, 1 and 4 are set apart in
     * EpgActionFunctionUnbuiltKinds (null here), 2 makes it the main tile of the split layout,
     * 3 toggles its playback, and any other value fetches page index of an PrivaVia.
     * The target is cast to EpgFragment for 0–4 and to PrivaViaSyncController otherwise, so a wrong
     * pairing throws ClassCastException.
     */
    public final int kind;
    public final Object target;
    /**
     * Tile slot for kinds 0, 2 and 3; for the fetch branch it is the page number.
     */
    public final int index;

    public EpgActionFunction(Object target, int index, int kind) {
        this.kind = kind;
        this.target = target;
        this.index = index;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                EpgFragment fragment = (EpgFragment) this.target;
                OverlayHolder holder = fragment.overlayBinding;
                // Without overlay views the relayout and overlay toggle below can't run, so
                // nothing changes.
                if (holder != null) {
                    PlayerOverlayViews views = (PlayerOverlayViews) holder.overlayHolder;
                    if (views != null) {
                        MultiTileController controller = fragment.multiTileController;
                        PlayerHolder tile = controller.getTile(this.index);
                        // Removal is refused unless the controller is active, the slot exists and
                        // isn't fullscreen, and more than one tile is counted, so the last
                        // remaining tile is never removed.
                        if (controller.active && tile != null && !tile.fullscreen && controller.tileCount > 1) {
                            PlayerHolder targetTile = controller.getTile(this.index);
                            if (targetTile != null) {
                                // Clearing mainIndex drops any main-tile split, since slot
                                // contents are about to shift.
                                controller.mainIndex = -1;
                                PlayerHolder lastTile = controller.getTile(controller.tileCount - 1);
                                // Removing the last slot, or finding it missing, only stops the
                                // target; otherwise the last tile's content moves into the removed
                                // slot and the last slot is emptied, keeping occupied slots
                                // contiguous from index 0.
                                if (lastTile == null || lastTile == targetTile) {
                                    controller.stopTile(targetTile);
                                } else {
                                    // La dernière tuile prend la place de la tuile retirée.
                                    ExoPlayer targetPlayer = targetTile.player;
                                    // The removed tile's player is released only when it isn't the
                                    // one being moved in, so the moving player stays usable.
                                    if (targetPlayer != null && targetPlayer != lastTile.player) {
                                        MultiTileController.releasePlayer(targetTile);
                                    }
                                    targetTile.controls = lastTile.controls;
                                    targetTile.label = lastTile.label;
                                    targetTile.paused = lastTile.paused;
                                    targetTile.ready = lastTile.ready;
                                    ExoPlayer lastPlayer = lastTile.player;
                                    if (lastPlayer != null) {
                                        PlayerView lastView = lastTile.playerView;
                                        if (lastView != null) {
                                            PlayerView targetView = targetTile.playerView;
                                            if (targetView != null) {
                                                // switchTargetView moves the last player's rendering
                                                // to the target view. The reference then moves with
                                                // it and lastTile.player is nulled so two slots
                                                // never hold the same player; this runs only when
                                                // both views exist.
                                                PlayerView.switchTargetView(lastPlayer, lastView, targetView);
                                                targetTile.player = lastTile.player;
                                                lastTile.player = null;
                                            }
                                        }
                                    }
                                    MultiTileController.applyTileVisibility(targetTile);
                                    lastTile.controls = null;
                                    lastTile.label = null;
                                    lastTile.paused = false;
                                    lastTile.ready = false;
                                    MultiTileController.applyTileVisibility(lastTile);
                                    controller.stopTile(lastTile);
                                }
                                // Tile count drops by one, with a floor of 1, and focus is
                                // clamped. With 3 tiles, removing index 2 leaves 2 tiles and focus
                                // min(2, 1) = 1, while removing index 0 keeps focus 0.
                                int remaining = Math.max(1, controller.tileCount - 1);
                                controller.tileCount = remaining;
                                controller.focusIndex = Math.min(this.index, remaining - 1);
                                controller.fullscreenIndex = -1;
                                controller.layoutWhenMeasured(views, true);
                                controller.updateFocusNeighbors();
                                // The overlay shows when fewer tiles are active than min(2,
                                // remaining): with 2 tiles and 1 active, 1 < 2 shows it.
                                MultiTileController.setOverlayVisible(views, controller.countActive() < Math.min(2, remaining));
                                PlayerHolder focused = controller.getTile(controller.focusIndex);
                                if (focused != null) {
                                    View container = focused.container;
                                    if (container != null) {
                                        controller.showLabel(focused, focused.label);
                                        container.requestFocus();
                                    }
                                }
                                controller.updateVolumes();
                            }
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            case 1:
            case 4:
                // kinds nothing builds (EpgActionFunctionUnbuiltKinds)
                return null;
            case 2: {
                EpgFragment fragment = (EpgFragment) this.target;
                OverlayHolder holder = fragment.overlayBinding;
                if (holder != null) {
                    PlayerOverlayViews views = (PlayerOverlayViews) holder.overlayHolder;
                    if (views != null) {
                        MultiTileController controller = fragment.multiTileController;
                        PlayerHolder tile = controller.getTile(this.index);
                        if (tile != null) {
                            View container = tile.container;
                            // Making a tile main requires a container to focus, an active
                            // controller, content in the slot, and canSplit accepting the current
                            // tile and active counts.
                            if (container != null && controller.active && MultiTileController.hasContent(controller.getTile(this.index)) && MultiTileController.canSplit(controller.tileCount, controller.countActive())) {
                                controller.mainIndex = this.index;
                                controller.focusIndex = this.index;
                                controller.layoutWhenMeasured(views, true);
                                controller.updateFocusNeighbors();
                                container.requestFocus();
                                controller.updateVolumes();
                            }
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            case 3: {
                EpgFragment fragment = (EpgFragment) this.target;
                MultiTileController controller = fragment.multiTileController;
                Player mainPlayer = fragment.mainPlayer;
                PlayerHolder tile = controller.getTile(this.index);
                Player player = null;
                if (tile != null && MultiTileController.hasContent(tile)) {
                    // A fullscreen tile plays through the fragment's main player instead of its
                    // own.
                    player = tile.fullscreen ? mainPlayer : tile.player;
                }
                if (player != null) {
                    try {
                        // A playing player is paused; a stopped one is first sent to its default
                        // position and then started.
                        if (player.isPlaying()) {
                            player.setPlayWhenReady(false);
                        } else {
                            player.seekToDefaultPosition();
                            player.setPlayWhenReady(true);
                        }
                        controller.updateVolumes();
                        return Unit.INSTANCE;
                    } catch (Exception ignored) {
                    }
                }
                // Reached when the slot has no content or no player, or when a call above threw;
                // each case shows the playback-error toast.
                fragment.showToast(com.albevo.wavetvplayer.R.string.toast_erreur_de_lecture);
                return Unit.INSTANCE;
            }
            default: {
                PrivaViaSyncController sync = (PrivaViaSyncController) this.target;
                // The future that fetchPage returns is handed to awaitResult on the same
                // controller.
                CompletableFuture future = sync.client.fetchPage(sync.session, sync.listId, this.index);
                sync.awaitResult(future);
                return Unit.INSTANCE;
            }
        }
    }
}
