/*
 * Deferred UI actions for a player overlay in EpgFragment, with the kind chosen at construction.
 * Kind 1 stretches the overlay root over its parent, kind 2 moves focus to the player or root,
 * kind 4 reveals the program list with a fade, kind 5 focuses the program list with the player as
 * fallback, and any other kind refreshes the overlay and restarts its hide timer. Kinds 1 and 2
 * act only while the fragment's overlayHolder is visible. The default branch acts only while the
 * fragment is added and this item is still the holder's current overlay.
 */
package app.epg3;

import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.EpgFragment;

import app.guide.ProgramListViews;
import app.playback.OverlayHolder;
import app.playback.PlayerOverlayViews;
import app.playback.PlayerViewHelper;

public final class PlayerOverlayActionRunnable implements Runnable {
    public final int kind;
    public final EpgFragment fragment;
    public final PlayerOverlayViews item;

    public PlayerOverlayActionRunnable(EpgFragment epgFragment, PlayerOverlayViews playerOverlayViews, int kind) {
        this.kind = kind;
        this.fragment = epgFragment;
        this.item = playerOverlayViews;
    }

    @Override
    public final void run() {
        FrameLayout.LayoutParams params = null;
        Object existing = null;
        PlayerOverlayViews item = this.item;
        EpgFragment fragment = this.fragment;
        switch (this.kind) {
            case 1: {
                OverlayHolder holder = fragment.overlayHolder;
                if (holder != null && holder.visible) {
                    View root = item.root;
                    // With customTileLayout set, the root keeps the layout chosen elsewhere.
                    if (!fragment.customTileLayout) {
                        // Stretch the root over the whole parent
                        ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
                        // Existing FrameLayout params are reused and changed in place; any other
                        // params type is replaced by new ones, with -1 meaning MATCH_PARENT.
                        if (layoutParams instanceof FrameLayout.LayoutParams) {
                            params = (FrameLayout.LayoutParams) layoutParams;
                            existing = params;
                        }
                        if (existing == null) {
                            params = new FrameLayout.LayoutParams(-1, -1);
                            existing = params;
                        }
                        // Size and margins are reset even on reused params, so leftover values
                        // cannot shrink or offset the root.
                        params.width = -1;
                        params.height = -1;
                        params.leftMargin = 0;
                        params.topMargin = 0;
                        params.rightMargin = 0;
                        params.bottomMargin = 0;
                        params.gravity = Gravity.TOP | Gravity.LEFT;
                        // Setting the params again makes the view lay itself out with the new
                        // values.
                        root.setLayoutParams(params);
                    }
                }
                return;
            }
            case 2: {
                OverlayHolder holder = fragment.overlayHolder;
                if (holder != null && holder.visible) {
                    View playerView = item.playerView;
                    View root = item.root;
                    // The player view is preferred when it is shown and focusable, then the root;
                    // if neither qualifies, focus stays where it is.
                    if (playerView != null && playerView.isShown() && playerView.isFocusable()) {
                        playerView.requestFocus();
                    } else if (root.isFocusable()) {
                        root.requestFocus();
                    }
                }
                return;
            }
            case 4: {
                // When find returns null or the list is missing, nothing changes.
                ProgramListViews views = ProgramListViews.find(item.programListLayout);
                if (views != null) {
                    View list = views.list;
                    if (list != null) {
                        PlayerViewHelper.setVisibleOrGone(views.emptyText, false);
                        PlayerViewHelper.setVisibleOrGone(views.progress, false);
                        PlayerViewHelper.setVisibleOrGone(list, true);
                        // Any running animation on the list is cancelled first so two fades do not
                        // overlap; Math.max(0, 130) leaves 130 ms.
                        list.animate().cancel();
                        list.animate().alpha(1.0F).setDuration(Math.max(0L, 130L))
                                .setInterpolator(new DecelerateInterpolator()).start();
                    }
                }
                return;
            }
            case 5: {
                // The player view is focused only when focusProgramList(true) returns false.
                if (!fragment.focusProgramList(true)) {
                    View playerView = item.playerView;
                    if (playerView != null) {
                        playerView.requestFocus();
                    }
                }
                return;
            }
            default:
                if (fragment.isAdded()) {
                    OverlayHolder holder = fragment.overlayHolder;
                    // Only act if this item is still the current overlay
                    if ((holder != null ? (PlayerOverlayViews) holder.overlayHolder : null) == item) {
                        fragment.refreshOverlay(item);
                        fragment.updateTopMetadataOverlay(item);
                        // With a delay of 0 or less, the timer restarts only if the controls
                        // container holds focus; for example, with delay 0 and focus elsewhere the
                        // method returns, and any positive delay restarts the timer.
                        if (fragment.autoHideDelayMs <= 0L) {
                            View controlsView = item.controlsContainer;
                            if (controlsView == null || !controlsView.hasFocus()) {
                                return;
                            }
                        }
                        fragment.restartHideTimer(true);
                    }
                }
                return;
        }
    }
}
