/*
 * Drives a grid of playback tiles built from four tile views: each tile is sized by hand through
 * FrameLayout margins into one full tile, two columns, two-over-one, a 2x2 grid, or a main tile
 * above a row of the others, and is given matching D-pad neighbors. Volume handling keeps at most
 * one tile audible. Fields such as active, tileCount, focusIndex, mainIndex and overlayShown are
 * shared by the layout, focus and volume code, and reset clears them together. Work that needs
 * measured sizes is posted to the views along with the current generation value, which reset
 * increments.
 */
package app.playback;

import android.os.Handler;
import android.os.Looper;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

import app.epg3.DeferredTask;
import app.epg3.DeferredTargetRunnable;
import app.epg3.EpgFragmentCallbacks;
import app.epg3.FavoriteLongClickListener;
import app.onboarding.callbacks.MultiTaskRunnable;
import app.tasks.DispatchTask;
import app.ui.ClickDispatcher;
import app.ui.SwitchingFocusListener;

import com.albevo.wavetvplayer.R;

import java.util.ArrayList;

public final class MultiTileController {
    /**
     * Time a shown tile label stays up before hideLabelTask is due; each showLabel call restarts
     * it.
     */
    private static final long LABEL_HIDE_DELAY_MS = 3_000L;
    /**
     * Share of the grid height, after one gap is removed, that goes to the main tile in the
     * main-plus-row layout; the rest goes to the row below.
     */
    private static final float MAIN_TILE_HEIGHT_RATIO = 0.60f;
    /**
     * Spacing between tiles, converted to pixels with the display density in layoutTiles.
     */
    private static final int TILE_GAP_DP = 12;
    /**
     * Main-thread handler that this class uses only to schedule and cancel hideLabelTask.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Tile records in the order addTile appended them; getTile looks them up by list position,
     * while updateVolumes compares each holder's own index.
     */
    public final ArrayList<PlayerHolder> tiles = new ArrayList<>(4);
    /**
     * Supplies the fragment's main player, whose volume is set for a fullscreen tile; reset sets
     * this back to null.
     */
    public EpgFragmentCallbacks playbackHolder;
    /**
     * Pending label-hide runnable posted on handler, or null when none is scheduled.
     */
    public DeferredTargetRunnable hideLabelTask;

    /**
     * Gates layout, focus and showPlayer; reset clears it, and while it is false a request to show
     * the overlay is ignored.
     */
    public boolean active;
    public boolean overlayShown;
    /**
     * Incremented by reset and copied into every task this class posts, so the value at posting
     * time travels with the task.
     */
    public int generation;      // stale post kontrollü callback'ler için
    /**
     * Number of tiles requested for display; layout and focus code clamp it to the holders
     * present, and resetTiles keeps visible only holders whose index is below it.
     */
    public int tileCount = 1;
    /**
     * Tile that last took focus through focusTile; updateVolumes makes it the audible tile when it
     * has content.
     */
    public int focusIndex;
    /**
     * Tile given the top area in the main-plus-row layout, or -1 for the plain grid; layout and
     * focus code put it back to -1 whenever canSplit fails or it is out of range.
     */
    public int mainIndex = -1;
    /**
     * Any value from 0 up makes hasFocusedTile true while active; reset returns it to -1.
     */
    public int fullscreenIndex = -1;
    /**
     * Resize mode applied to the main player view in showPlayer; tile players set up by addTile
     * use FIT.
     */
    public int resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;

    /**
     * A tile with a label shows its player view and hides its placeholder, and a tile without one
     * does the reverse; a fullscreen tile's player view is left alone, and the title label is
     * hidden in every case.
     */
    public static void applyTileVisibility(PlayerHolder tile) {
        boolean contentVisible = hasContent(tile);

        if (tile.subtitleView != null) {
            tile.subtitleView.setVisibility(contentVisible ? View.GONE : View.VISIBLE);
        }

        if (tile.playerView != null && !tile.fullscreen) {
            tile.playerView.setVisibility(contentVisible ? View.VISIBLE : View.GONE);
        }

        if (tile.titleView != null) {
            tile.titleView.setVisibility(View.GONE);
        }
    }

    /**
     * Decides whether the main-plus-row layout may be used: two tiles need both labelled, while
     * three or four tiles need at least three labelled. For example count 4 with 3 labelled tiles
     * gives true, count 3 with 2 gives false, and count 1 is always false.
     */
    public static boolean canSplit(int count, int activeCount) {
        int minimumActive = count >= 3 ? 3 : 2;
        return count >= 2 && activeCount >= minimumActive;
    }

    /**
     * A tile has content only when its label holds non-whitespace text; a null tile has none.
     */
    public static boolean hasContent(PlayerHolder tile) {
        return tile != null && tile.label != null && !tile.label.trim().isEmpty();
    }

    /**
     * The player is detached from the holder before it is touched, so the holder no longer refers
     * to it even if stop or release throws. Clearing paused and ready makes the next setTileVolume
     * call reapply audio track selection.
     */
    public static void releasePlayer(PlayerHolder tile) {
        ExoPlayer player = tile.player;
        PlayerView playerView = tile.playerView;
        tile.player = null;
        tile.paused = false;
        tile.ready = false;

        if (player != null) {
            // Exceptions are swallowed separately, so release is still attempted after a failing
            // stop or clear.
            try {
                player.setPlayWhenReady(false);
                player.stop();
                player.clearMediaItems();
            } catch (Exception ignored) {}

            try {
                player.release();
            } catch (Exception ignored) {}
        }

        // The view is unbound from the released player and hidden until new content arrives.
        if (playerView != null) {
            playerView.setPlayer(null);
            playerView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the grid to full size with no margins, undoing the placement made by
     * layoutSingleTile; existing FrameLayout params are reused and params of any other type are
     * replaced.
     */
    public static void fillParent(PlayerOverlayViews views) {
        View grid = views.multiScreenGrid;
        if (grid == null) return;

        ViewGroup.LayoutParams rawParams = grid.getLayoutParams();
        FrameLayout.LayoutParams params =
                rawParams instanceof FrameLayout.LayoutParams
                        ? (FrameLayout.LayoutParams) rawParams
                        : new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                        );

        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;
        params.bottomMargin = 0;
        views.multiScreenGrid.setLayoutParams(params);
    }

    /**
     * Volume is set on every call, but track selection changes only on the first call after a
     * release (ready false) or when audibility flips; paused holds the last audible value applied.
     * Example: audible true on a fresh tile sets paused true and enables audio, a repeated true
     * skips the change, and a later false disables the audio track type. Without a player, only
     * paused is cleared.
     */
    public static void setTileVolume(PlayerHolder tile, boolean audible) {
        Player player = tile.player;
        if (player == null) {
            tile.paused = false;
            return;
        }

        player.setVolume(audible ? 1.0f : 0.0f);
        if (!tile.ready || tile.paused != audible) {
            tile.paused = audible;
            tile.ready = true;

            // A failure to change track selection is ignored; the volume set above still applies.
            try {
                player.setTrackSelectionParameters(
                        player.getTrackSelectionParameters().buildUpon()
                                .setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, !audible)
                                .build()
                );
            } catch (Exception ignored) {}
        }
    }

    /**
     * Points a tile's four D-pad directions at neighbor containers by view id; a missing neighbor,
     * or one without a container, maps to the tile itself so focus stays put in that direction.
     */
    public static void setFocusNeighbors(
            PlayerHolder tile,
            PlayerHolder left,
            PlayerHolder right,
            PlayerHolder up,
            PlayerHolder down
    ) {
        if (tile == null || tile.container == null) return;

        int tileId = tile.container.getId();
        tile.container.setNextFocusLeftId(left != null && left.container != null
                ? left.container.getId()
                : tileId
        );
        tile.container.setNextFocusRightId(right != null && right.container != null
                ? right.container.getId()
                : tileId
        );
        tile.container.setNextFocusUpId(up != null && up.container != null
                ? up.container.getId()
                : tileId
        );
        tile.container.setNextFocusDownId(down != null && down.container != null
                ? down.container.getId()
                : tileId
        );
    }

    /**
     * Any running animation is cancelled first so an earlier fade-out end action cannot clash with
     * the new state. Animation runs only on a real change: the tile fades and scales in from 0.97
     * over 180 ms when it was gone or transparent, or fades out over 150 ms with TaskRunnable run
     * at the end when it was showing. Every other case applies the final state at once.
     */
    public static void animateTileVisibility(
            PlayerHolder tile,
            boolean visible,
            boolean animate
    ) {
        if (tile == null || tile.container == null) return;

        View container = tile.container;
        // A fully transparent tile counts as not visible, so a tile left at alpha 0 is faded in
        // again.
        boolean currentlyVisible = container.getVisibility() == View.VISIBLE && container.getAlpha() > 0f;
        container.animate().cancel();

        if (visible) {
            container.setVisibility(View.VISIBLE);
            if (animate && !currentlyVisible) {
                container.setAlpha(0f);
                container.setScaleX(0.97f);
                container.setScaleY(0.97f);
                container.animate()
                        .alpha(1f)
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(180)
                        .setInterpolator(new DecelerateInterpolator())
                        .start();
            } else {
                container.setAlpha(1f);
                container.setScaleX(1f);
                container.setScaleY(1f);
            }
        } else {
            if (animate && currentlyVisible) {
                container.animate()
                        .alpha(0f)
                        .scaleX(0.97f)
                        .scaleY(0.97f)
                        .setDuration(150)
                        .setInterpolator(new AccelerateInterpolator())
                        .withEndAction(new TaskRunnable(tile, 0))
                        .start();
            } else {
                // Scale is reset to 1 so a later show without animation starts at normal size.
                container.setAlpha(0f);
                container.setScaleX(1f);
                container.setScaleY(1f);
                container.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets D-pad neighbors to match layoutTiles, running the same canSplit and range checks on
     * mainIndex so both agree on which layout is in force.
     */
    public final void updateFocusNeighbors() {
        PlayerHolder first = getTile(0);
        PlayerHolder second = getTile(1);
        PlayerHolder third = getTile(2);
        PlayerHolder fourth = getTile(3);

        int count = Math.max(1, Math.min(tileCount, tiles.size()));
        boolean canAssign = canSplit(count, countActive());
        if (!canAssign || mainIndex >= count) {
            mainIndex = -1;
        }

        if (mainIndex >= 0 && canAssign) {
            PlayerHolder main = getTile(mainIndex);
            if (main != null) {
                // Secondaries are collected in index order without the main tile, the same order
                // layoutTiles places them from left to right. The middle pick (size - 1) / 2 is
                // index 1 of three and index 0 of two.
                ArrayList<PlayerHolder> secondary = new ArrayList<>();
                for (int index = 0; index < count; index++) {
                    if (index == mainIndex) continue;
                    PlayerHolder tile = getTile(index);
                    if (tile != null) secondary.add(tile);
                }

                // Ana karodan aşağı, alt sıranın ortasındaki karoya geçilir.
                setFocusNeighbors(main, main, main, main, secondary.isEmpty()
                        ? main
                        : secondary.get(Math.max(0, (secondary.size() - 1) / 2))
                );
                // Each secondary moves left and right along the row and stops at the ends; up
                // leads to the main tile and down stays on the tile itself.
                for (int index = 0; index < secondary.size(); index++) {
                    PlayerHolder tile = secondary.get(index);
                    setFocusNeighbors(
                            tile,
                            index > 0 ? secondary.get(index - 1) : tile,
                            index < secondary.size() - 1 ? secondary.get(index + 1) : tile,
                            main,
                            tile
                    );
                }
                return;
            }
            // A missing main tile falls back to the plain grid below.
            mainIndex = -1;
        }

        // The plain layouts branch on tileCount itself rather than the clamped count: two tiles
        // sit side by side, three have the third below (reached by down from either top tile, with
        // its own left, right and up leading back to the top row), and four form a 2x2 grid.
        if (tileCount <= 1) {
            setFocusNeighbors(first, first, first, first, first);
            return;
        }
        if (tileCount == 2) {
            setFocusNeighbors(first, first, second, first, first);
            setFocusNeighbors(second, first, second, second, second);
            return;
        }
        if (tileCount == 3) {
            setFocusNeighbors(first, first, second, first, third);
            setFocusNeighbors(second, first, second, second, third);
            setFocusNeighbors(third, first, second, first, third);
            return;
        }
        setFocusNeighbors(first, first, second, first, third);
        setFocusNeighbors(second, first, second, second, fourth);
        setFocusNeighbors(third, third, fourth, first, third);
        setFocusNeighbors(fourth, third, fourth, second, fourth);
    }

    /**
     * A request to show the overlay is ignored while inactive, but hiding it is always recorded;
     * refreshing focusability afterwards makes tiles unfocusable while the overlay is up.
     */
    public final void setOverlayState(boolean overlayVisible) {
        if (!active && overlayVisible) return;
        overlayShown = overlayVisible;
        setTilesFocusable(active);
    }

    /**
     * Both branches go back to single-player mode through reset, and the result reports whether
     * multi-tile mode was active. playbackHolder is read before reset because reset clears it; the
     * main player is then made audible and its view set up to take key focus.
     */
    public final boolean showPlayer(PlayerOverlayViews views) {
        if (!active) {
            reset(views);
            return false;
        }

        EpgFragmentCallbacks playback = playbackHolder;
        reset(views);

        PlayerView playerView = views.playerView;
        if (playback != null && playback.fragment.mainPlayer != null) {
            playback.fragment.mainPlayer.setVolume(1f);
        }

        if (playerView != null) {
            playerView.setResizeMode(resizeMode);
            playerView.setUseController(false);
            playerView.setFocusable(true);
            playerView.setFocusableInTouchMode(true);
            playerView.requestFocus();
        }

        if (views.topMetadataContainer != null) {
            views.topMetadataContainer.setVisibility(View.VISIBLE);
        }
        return true;
    }

    /**
     * Order matters here: generation is bumped before the post below so the posted task carries
     * the new value, tileCount is set to 1 before resetTiles so only tile 0 stays visible, and
     * playbackHolder is copied to a local first because it is cleared at the end.
     */
    public final void reset(
            PlayerOverlayViews views
    ) {
        // Rebinds listeners with no callbacks, which also rebuilds the tile list if tile 0's
        // container differs from views.multiTile1.
        bindListeners(views, null);
        generation++;

        active = false;
        tileCount = 1;
        focusIndex = 0;
        mainIndex = -1;
        fullscreenIndex = -1;
        overlayShown = false;

        EpgFragmentCallbacks playbackHolder = this.playbackHolder;

        cancelHideLabel();

        // Fullscreen tiles are skipped here and in resetTiles, so their players survive the reset.
        for (PlayerHolder tile : tiles) {
            if (!tile.fullscreen) {
                releasePlayer(tile);
            }
        }

        hideAllLabels();
        resetTiles();

        setOverlayVisible(views, false);

        View grid = views.multiScreenGrid;
        setTilesFocusable(false);
        if (views.multiScreenContainer != null) {
            views.multiScreenContainer.setVisibility(View.VISIBLE);
        }
        if (grid != null) {
            grid.setVisibility(View.VISIBLE);
        }
        fillParent(views);
        PlayerHolder main = getTile(0);
        if (main != null) {
            animateTileVisibility(main, true, false);
            if (grid != null) {
                // Tile 0 is shown without animation now; the posted task runs later from the
                // grid's message queue and carries the generation seen here.
                int seen = generation;
                grid.post(new DispatchTask(this, seen, main, views, 28));
            }
        }

        if (playbackHolder != null && playbackHolder.fragment.mainPlayer != null) {
            playbackHolder.fragment.mainPlayer.setVolume(1f);
        }
        this.playbackHolder = null;
    }

    /**
     * The tile list is built on first use, or rebuilt when tile 0's container is no longer
     * views.multiTile1. Focus, click and long-click listeners are then replaced on each container,
     * and callbacks may be null, as reset passes.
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
            tile.container.setOnLongClickListener(new FavoriteLongClickListener(this, callbacks, tile, 1));
        }
    }

    /**
     * Views that are not FrameLayouts are ignored. Label, placeholder and player ids are chosen by
     * index: the main tile has no placeholder and uses R.id.player_view, and any index the
     * ternaries do not list falls back to tile 1's label and tile 2's placeholder and player.
     */
    public final void addTile(int index, View tileView, boolean main) {
        if (!(tileView instanceof FrameLayout)) return;
        FrameLayout tile = (FrameLayout) tileView;

        int titleViewId =
                index == 1 ? R.id.multiTile2Label
                        : index == 2 ? R.id.multiTile3Label
                        : index == 3 ? R.id.multiTile4Label
                        : R.id.multiTile1Label;
        TextView titleView = tile.findViewById(titleViewId);
        TextView subtitleView = main ? null : tile.findViewById(
                        index == 2 ? R.id.multiTile3Placeholder
                                : index == 3 ? R.id.multiTile4Placeholder
                                : R.id.multiTile2Placeholder
        );
        PlayerView playerView = main
                ? tile.findViewById(R.id.player_view)
                : tile.findViewById(
                        index == 1 ? R.id.multiTile2Player
                                : index == 2 ? R.id.multiTile3Player
                                : index == 3 ? R.id.multiTile4Player
                                : R.id.multiTile2Player
        );

        if (playerView != null) {
            playerView.setUseController(false);
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        }

        PlayerHolder holder = new PlayerHolder(index, tile, playerView, titleView, subtitleView, main);
        tiles.add(holder);
    }

    /**
     * Tiles are focusable, clickable and long-clickable only when this is requested and no overlay
     * is shown. In that state they block descendant focus so the container itself takes the D-pad;
     * otherwise their descendants may receive focus.
     */
    public final void setTilesFocusable(boolean visible) {
        boolean allow = visible && !overlayShown;
        int descendantMode = allow
                ? ViewGroup.FOCUS_BLOCK_DESCENDANTS
                : ViewGroup.FOCUS_AFTER_DESCENDANTS;

        for (PlayerHolder tile : tiles) {
            if (tile.container == null) continue;
            tile.container.setFocusable(allow);
            tile.container.setFocusableInTouchMode(allow);
            tile.container.setClickable(allow);
            tile.container.setLongClickable(allow);
            tile.container.setDescendantFocusability(descendantMode);
        }
    }

    /**
     * Removes a scheduled hide task and forgets it; does nothing when none is pending.
     */
    public final void cancelHideLabel() {
        if (hideLabelTask != null) {
            handler.removeCallbacks(hideLabelTask);
            hideLabelTask = null;
        }
    }

    /**
     * The audible tile is the focused one if it has content, else tile 0, and even then only if
     * that tile has content. Example: focusIndex 2 with an empty label moves audio to index 0, and
     * if tile 0 is also empty every tile is muted. A fullscreen tile's volume goes to the
     * fragment's main player, and non-fullscreen tiles without a player are skipped.
     */
    public final void updateVolumes() {
        EpgFragmentCallbacks playback = playbackHolder;
        int activeIndex = hasContent(getTile(focusIndex)) ? focusIndex : 0;

        for (PlayerHolder tile : tiles) {
            boolean audible = tile.index == activeIndex && hasContent(tile);
            if (tile.fullscreen) {
                if (playback != null && playback.fragment.mainPlayer != null) {
                    playback.fragment.mainPlayer.setVolume(audible ? 1f : 0f);
                }
            } else if (tile.player != null) {
                setTileVolume(tile, audible);
            }
        }
    }

    /**
     * Returns whether focus moved. Tiles within tileCount are shown at once so the isShown check
     * can pass; isShown also fails when an ancestor is hidden. Focus is requested only without the
     * overlay, while the label and volumes are updated either way.
     */
    public final boolean focusTile(int index) {
        PlayerHolder target = getTile(index);
        if (!active || target == null || target.container == null) return false;

        if (index >= 0 && index < tileCount) {
            animateTileVisibility(target, true, false);
        }
        if (!target.container.isShown()) return false;

        focusIndex = index;
        showLabel(target, target.label);
        if (!overlayShown) target.container.requestFocus();
        updateVolumes();
        return true;
    }

    /**
     * The channel always goes to tile 0. Its label is shown only when multi-tile mode is active
     * and tile 0 has focus, and volumes are recomputed because the new label can give tile 0
     * content.
     */
    public final void bindChannel(PlaybackParams controls) {
        PlayerHolder main = getTile(0);
        if (main == null) return;

        main.controls = controls;
        main.label = controls.channelName;

        if (active && focusIndex == 0) {
            showLabel(main, main.label);
        }
        updateVolumes();
    }

    public final boolean hasFocusedTile() {
        return active && fullscreenIndex >= 0;
    }

    /**
     * Matches by reference among non-fullscreen tiles; a null argument matches the first such tile
     * that has no player.
     */
    public final PlayerHolder findTileByPlayer(ExoPlayer player) {
        for (PlayerHolder tile : tiles) {
            if (!tile.fullscreen && tile.player == player) return tile;
        }
        return null;
    }

    /**
     * An out-of-range index gives null instead of throwing, which the layout and focus code rely
     * on for missing tiles.
     */
    public final PlayerHolder getTile(int index) {
        return index >= 0 && index < tiles.size() ? tiles.get(index) : null;
    }

    /**
     * Counts labelled tiles over the whole list, not just the first tileCount, using the same rule
     * as hasContent.
     */
    public final int countActive() {
        int count = 0;
        for (PlayerHolder tile : tiles) {
            if (tile.label != null && !tile.label.trim().isEmpty()) count++;
        }
        return count;
    }

    /**
     * Clears the tile's data, releases its player, switches it to the placeholder and fades it
     * out; fullscreen tiles are left untouched.
     */
    public final void stopTile(PlayerHolder tile) {
        if (tile.fullscreen) return;

        cancelHideLabel();

        tile.label = null;
        tile.controls = null;

        releasePlayer(tile);
        applyTileVisibility(tile);
        animateTileVisibility(tile, false, true);
    }

    /**
     * Empties every non-fullscreen tile and, without animation, shows only those whose index is
     * below tileCount.
     */
    public final void resetTiles() {
        cancelHideLabel();

        for (PlayerHolder tile : tiles) {
            if (tile.fullscreen) continue;

            tile.label = null;
            tile.controls = null;
            releasePlayer(tile);
            if (tile.subtitleView != null) tile.subtitleView.setVisibility(View.VISIBLE);
            if (tile.playerView != null) tile.playerView.setVisibility(View.GONE);
            if (tile.titleView != null) tile.titleView.setVisibility(View.GONE); // Etiketleri gizle
            animateTileVisibility(tile, tile.index < tileCount, false);
        }
    }

    /**
     * Only one label is shown at a time, and it is scheduled to hide after LABEL_HIDE_DELAY_MS. A
     * blank label is ignored and leaves other labels as they were, and a new call replaces any
     * pending hide task.
     */
    public final void showLabel(PlayerHolder tile, String label) {
        if (tile.titleView == null || label == null || label.trim().isEmpty()) return;

        // Diğer açık kalma ihtimaline karşı bütün etiketleri gizle
        hideAllLabels();

        tile.titleView.setText(label);
        tile.titleView.setVisibility(View.VISIBLE);

        cancelHideLabel();
        hideLabelTask = new DeferredTargetRunnable(this, 29);
        handler.postDelayed(hideLabelTask, LABEL_HIDE_DELAY_MS);
    }

    public final void hideAllLabels() {
        cancelHideLabel();
        for (PlayerHolder tile : tiles) {
            if (tile.titleView != null) {
                tile.titleView.setVisibility(View.GONE);
            }
        }
    }

    /* ==== Yerleşim ==== */

    public final void layoutSingleTile(
            PlayerOverlayViews views,
            boolean withEpgPanel,
            boolean animate
    ) {
        // With withEpgPanel set, the grid is placed to the right of a panel that takes 60 percent
        // of the container width, and the tiles are then laid out without animation. Example:
        // width 1920 gives a leftOffset of 1152 and a targetWidth of 768. While inactive, the grid
        // just fills the container.
        FrameLayout content = views.multiScreenContainer;
        View grid = views.multiScreenGrid;
        if (content == null || grid == null) return;

        if (!active) {
            fillParent(views);
            return;
        }

        int width = content.getWidth();
        int height = content.getHeight();
        // Before the container is measured, the call is reposted with the same arguments and the
        // current generation.
        if (width <= 0 || height <= 0) {
            int seen = generation;
            content.post(new DeferredTask(this, seen, views, withEpgPanel, animate, 1));
            return;
        }

        int widthPercent = 60;
        int leftOffset = withEpgPanel
                ? Math.round(Math.max(0f, widthPercent / 100f) * width)
                : 0;
        int targetWidth = Math.max(1, width - leftOffset);

        // ChangeBounds animates the grid's move over 260 ms.
        if (animate) {
            Transition transition = new ChangeBounds();
            transition.setDuration(260);
            TransitionManager.beginDelayedTransition(content, transition);
        }

        ViewGroup.LayoutParams rawParams = grid.getLayoutParams();
        FrameLayout.LayoutParams params = rawParams instanceof FrameLayout.LayoutParams
                ? (FrameLayout.LayoutParams) rawParams
                : new FrameLayout.LayoutParams(targetWidth, height);
        params.width = targetWidth;
        params.height = height;
        params.leftMargin = leftOffset;
        params.topMargin = 0;
        params.rightMargin = 0;
        params.bottomMargin = 0;
        grid.setLayoutParams(params);

        layoutTiles(views, targetWidth, height, false);
    }

    public final void layoutTiles(
            PlayerOverlayViews views,
            int gridWidth,
            int gridHeight,
            boolean animate
    ) {
        // Places each tile with explicit margins and sizes, then shows or hides tiles 1 to 3; tile
        // 0 is placed in every layout, but its visibility is never changed here.
        if (!active) return;

        FrameLayout grid = views.multiScreenGrid;
        if (grid == null) return;

        if (animate) {
            Transition transition = new ChangeBounds();
            transition.setDuration(300);
            TransitionManager.beginDelayedTransition(grid, transition);
        }

        // Example: at density 2.0 the 12 dp gap becomes 24 px.
        int gap = Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                TILE_GAP_DP,
                grid.getResources().getDisplayMetrics()
        ));

        // The count is clamped to 1..tiles.size(), so tileCount 4 with three holders gives 3.
        int count = Math.max(1, Math.min(tileCount, tiles.size()));
        boolean canAssign = canSplit(count, countActive());
        if (!canAssign || mainIndex >= count) {
            mainIndex = -1;
        }
        if (count == 1) {
            layoutTile(getTile(0), 0, 0, gridWidth, gridHeight);
            animateTileVisibility(getTile(1), false, animate);
            animateTileVisibility(getTile(2), false, animate);
            animateTileVisibility(getTile(3), false, animate);
            return;
        }

        // The main tile spans the full width on top, and the others share the row below in index
        // order. Example: a 1280x720 grid with a 24 px gap gives rowHeight 696, topHeight 418 and
        // secondaryHeight 278; three secondaries are each (1280 - 48) / 3 = 410 wide, at x 0, 434
        // and 868 and y 442.
        if (mainIndex >= 0 && canAssign) {
            PlayerHolder main = getTile(mainIndex);
            if (main != null && main.container != null) {
                int rowHeight = Math.max(0, gridHeight - gap);
                int topHeight = Math.round(rowHeight * MAIN_TILE_HEIGHT_RATIO);
                int secondaryHeight = Math.max(0, rowHeight - topHeight);

                layoutTile(main, 0, 0, gridWidth, topHeight);

                ArrayList<PlayerHolder> secondary = new ArrayList<>();
                for (int index = 0; index < count; index++) {
                    if (index == mainIndex) continue;
                    PlayerHolder tile = getTile(index);
                    if (tile != null) secondary.add(tile);
                }

                int columnWidth = secondary.isEmpty()
                        ? 0
                        : (gridWidth - gap * Math.max(0, secondary.size() - 1))
                        / secondary.size();

                int x = 0;
                int y = topHeight + gap;

                for (PlayerHolder tile : secondary) {
                    layoutTile(tile, x, y, columnWidth, secondaryHeight);
                    x += columnWidth + gap;
                }

                animateTileVisibility(getTile(1), count >= 2, animate);
                animateTileVisibility(getTile(2), count >= 3, animate);
                animateTileVisibility(getTile(3), count >= 4, animate);
                return;
            }
            mainIndex = -1;
        }

        // Two columns split the width minus one gap; any odd remainder pixel is dropped.
        if (count == 2) {
            int width = (gridWidth - gap) / 2;
            layoutTile(getTile(0), 0, 0, width, gridHeight);
            layoutTile(getTile(1), width + gap, 0, width, gridHeight);

            animateTileVisibility(getTile(1), true, animate);
            animateTileVisibility(getTile(2), false, animate);
            animateTileVisibility(getTile(3), false, animate);
            return;
        }

        // Two tiles sit on top with the third centered below. Example: 1280x720 with a 24 px gap
        // makes each tile 628x348 and places the third at x (1280 - 628) / 2 = 326, y 372.
        int height = (gridHeight - gap) / 2;
        int width = (gridWidth - gap) / 2;
        if (count == 3) {
            layoutTile(getTile(0), 0, 0, width, height);
            layoutTile(getTile(1), width + gap, 0, width, height);
            layoutTile(getTile(2), (gridWidth - width) / 2, height + gap, width, height);

            animateTileVisibility(getTile(1), true, animate);
            animateTileVisibility(getTile(2), true, animate);
            animateTileVisibility(getTile(3), false, animate);
            return;
        }

        // Four tiles form a 2x2 grid with the same cell size.
        layoutTile(getTile(0), 0, 0, width, height);
        layoutTile(getTile(1), width + gap, 0, width, height);
        layoutTile(getTile(2), 0, height + gap, width, height);
        layoutTile(getTile(3), width + gap, height + gap, width, height);

        animateTileVisibility(getTile(1), true, animate);
        animateTileVisibility(getTile(2), true, animate);
        animateTileVisibility(getTile(3), true, animate);
    }

    /**
     * Lays out at the grid's current size, or posts a retry carrying the current generation while
     * either dimension is still zero.
     */
    public final void layoutWhenMeasured(PlayerOverlayViews views, boolean animate) {
        if (!active || views.multiScreenGrid == null) return;

        int width = views.multiScreenGrid.getWidth();
        int height = views.multiScreenGrid.getHeight();
        if (width != 0 && height != 0) {
            layoutTiles(views, width, height, animate);
            return;
        }

        int seen = generation;
        views.multiScreenGrid.post(new MultiTaskRunnable(this, seen, views, animate, 6));
    }

    /**
     * Width and height are kept at least 1 so a zero or negative result is never read as
     * MATCH_PARENT (-1) or WRAP_CONTENT (-2), and negative offsets are clamped to 0.
     */
    public static void layoutTile(
            PlayerHolder tile,
            int left,
            int top,
            int width,
            int height
    ) {
        if (tile == null || tile.container == null) return;

        View container = tile.container;
        ViewGroup.LayoutParams rawParams = container.getLayoutParams();
        FrameLayout.LayoutParams params = rawParams instanceof FrameLayout.LayoutParams
                ? (FrameLayout.LayoutParams) rawParams
                : new FrameLayout.LayoutParams(width, height);

        params.width = Math.max(1, width);
        params.height = Math.max(1, height);
        params.leftMargin = Math.max(0, left);
        params.topMargin = Math.max(0, top);
        params.rightMargin = 0;
        params.bottomMargin = 0;
        container.setLayoutParams(params);
    }

    /**
     * Only the multi-screen warning view is toggled here.
     */
    public static void setOverlayVisible(
            PlayerOverlayViews views,
            boolean visible
    ) {
        if (views.multiScreenWarning != null) {
            views.multiScreenWarning.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
