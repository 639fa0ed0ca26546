// Kinds of PlayerOverlayActionRunnable that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3;

import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.EpgFragment;

import app.guide.ProgramListViews;
import app.playback.MultiTileController;
import app.playback.OverlayHolder;
import app.playback.PlayerOverlayViews;
import app.playback.PlayerViewHelper;

/**
 * Runs one overlay adjustment for one PlayerOverlayViews on the EpgFragment. The kind picks the
 * adjustment, and a kind that is not listed in the switch does nothing.
 */
public final class PlayerOverlayActionRunnableUnbuiltKinds implements Runnable {
    public final int kind;
    public final EpgFragment fragment;
    public final PlayerOverlayViews item;

    public PlayerOverlayActionRunnableUnbuiltKinds(EpgFragment epgFragment, PlayerOverlayViews playerOverlayViews, int kind) {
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
            // Kind 0 re-applies the overlay layout, and only while the fragment's overlay holder
            // exists and is visible.
            case 0: {
                OverlayHolder holder = fragment.overlayHolder;
                if (holder != null && holder.visible) {
                    fragment.applyOverlayLayout(item);
                }
                return;
            }
            // Kind 3 adds two more conditions to kind 0's check. It does nothing while the tile
            // controller is busy, and it leaves the overlay alone while the popup view is on
            // screen (visibility 0 is View.VISIBLE). Otherwise it resets the overlay state and
            // then re-applies the layout, so the layout is laid out on reset state.
            case 3: {
                OverlayHolder holder = fragment.overlayHolder;
                if (holder != null && holder.visible && !fragment.tileController.busy) {
                    View popupView = item.popupView;
                    if (popupView == null || popupView.getVisibility() != 0) {
                        fragment.resetOverlayState(item);
                        fragment.applyOverlayLayout(item);
                    }
                }
                return;
            }
            // Kind 6 collapses the tile when it is expanded and the tile controller is idle.
            // Unlike the other kinds, it does not look at the overlay holder.
            case 6: {
                if (fragment.isTileExpanded(item) && !fragment.tileController.busy) {
                    fragment.toggleTileExpansion(item, true, false);
                }
                return;
            }
            // Kind 7 needs a visible holder and an idle tile controller. With those, an expanded
            // tile is collapsed with the same call as kind 6, and a tile that is not expanded has
            // its overlay rebuilt.
            case 7: {
                OverlayHolder holder = fragment.overlayHolder;
                MultiTileController tileController = fragment.tileController;
                if (holder != null && holder.visible && !tileController.busy) {
                    if (fragment.isTileExpanded(item)) {
                        fragment.toggleTileExpansion(item, true, false);
                    } else if (!tileController.busy) {
                        if (fragment.isTileExpanded(item)) {
                            fragment.toggleTileExpansion(item, true, false);
                        } else {
                            // Transitions still running on the multi-screen container are ended,
                            // and the overlay animations are cleared, before the reset. This way
                            // the reset and layout are not applied under an animation still in
                            // progress.
                            FrameLayout container = item.multiScreenContainer;
                            if (container != null) {
                                TransitionManager.endTransitions(container);
                            }
                            EpgFragment.clearOverlayAnimations(item);
                            fragment.resetOverlayState(item);
                            // The player view takes the fragment's current resize mode again
                            // before the layout is re-applied.
                            PlayerView playerView = item.playerView;
                            if (playerView != null) {
                                playerView.setResizeMode(fragment.resizeMode);
                            }
                            fragment.applyOverlayLayout(item);
                        }
                    }
                }
                return;
            }
            // Kind 8 closes the navigator when the overlay holder is visible and the popup view is
            // not on screen. Like kind 3, it leaves everything alone while the popup is showing.
            case 8: {
                OverlayHolder holder = fragment.overlayHolder;
                if (holder != null && holder.visible) {
                    View popupView = item.popupView;
                    if (popupView == null || popupView.getVisibility() != 0) {
                        GroupAdapterHolder navigatorPanel = fragment.navigatorPanel;
                        if (navigatorPanel != null) {
                            // With or without a panel, the fragment closes the navigator itself.
                            fragment.closeNavigator();
                        } else {
                            fragment.closeNavigator();
                        }
                    }
                }
                return;
            }
        }
    }
}
