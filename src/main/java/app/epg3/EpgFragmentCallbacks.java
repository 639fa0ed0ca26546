/*
 * Routes menu and options events back to an EpgFragment. Selecting an option sets
 * restoreFocusOnDismiss to false, so the next dismiss skips restoring focus and then sets the flag
 * back to true. A completed action opens the channel history, inline in the player overlay when
 * possible and otherwise through showChannelHistory(true). A cancelled action hides the loading
 * state, shows a toast and restores focus.
 */
package app.epg3;

import android.view.View;

import androidx.media3.ui.PlayerView;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wavetvplayer.R;

import kotlin.text.Regex;

import app.playback.OptionsCallback;
import app.playback.OverlayHolder;
import app.playback.PlaybackParams;
import app.playback.PlayerOverlayViews;
import app.playback.SidePanelViews;
import app.core.MenuCallback;
import app.epg.TvHelper;
import app.util.ArrayUtils;

public final class EpgFragmentCallbacks implements MenuCallback, OptionsCallback {
    public final EpgFragment fragment;

    public EpgFragmentCallbacks(EpgFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel2() {
        Regex regex = EpgFragment.REGEX;
        fragment.showChannelHistory(true);
    }

    @Override
    public void onDismiss() {
        fragment.optionsMenu = null;
        if (fragment.restoreFocusOnDismiss) {
            fragment.restoreFocus();
        }
        // Reset on every dismiss, so a skip applies to one menu only.
        fragment.restoreFocusOnDismiss = true;
    }

    @Override
    public void onActionComplete() {
        if (!EpgFragment.isInlinePanelSupported()) {
            fragment.showChannelHistory(true);
            return;
        }
        // Inline display needs an overlay holder, its views, a selected channel and a history
        // layout; when any of these is missing, shown stays false and the fallback below runs.
        boolean shown = false;
        if (EpgFragment.isInlinePanelSupported()) {
            OverlayHolder holder = fragment.playerOverlay;
            if (holder != null) {
                PlayerOverlayViews overlayViews = (PlayerOverlayViews) holder.overlayHolder;
                if (overlayViews != null) {
                    PlaybackParams params = fragment.getPlayerViewModel().selectedChannel.getValue();
                    if (params != null) {
                        fragment.bindOverlay(overlayViews);
                        PlayerView playerView = overlayViews.playerView;
                        if (playerView != null) {
                            // Player controls are hidden before the history panel is prepared.
                            playerView.hideController();
                        }
                        // Fails with NullPointerException when the fragment has no history
                        // controller.
                        fragment.historyController.getClass();
                        View historyPanel = overlayViews.channelHistoryLayout;
                        SidePanelViews panel;
                        if (historyPanel == null) {
                            panel = null;
                        } else {
                            panel = new SidePanelViews(historyPanel, 1);
                        }
                        if (panel != null) {
                            TvHelper.applyAppearance(panel);
                            // The loading and empty views are hidden and the list shown before any
                            // history is loaded.
                            if (panel.loadingIndicator != null) {
                                panel.loadingIndicator.setVisibility(View.GONE);
                            }
                            if (panel.emptyMessageView != null) {
                                panel.emptyMessageView.setVisibility(View.GONE);
                            }
                            if (panel.recyclerView != null) {
                                panel.recyclerView.setVisibility(View.VISIBLE);
                            }
                            View root = panel.panelRoot;
                            ArrayUtils.requestFocusWhenReady(root, root);
                            shown = true;
                        }
                        // Visibility is reported, false included, whenever a selected channel
                        // exists.
                        fragment.getPlayerViewModel().setHistoryPanelVisible(shown);
                        if (shown) {
                            // History is loaded only after the panel has been made visible and
                            // focus requested on it.
                            fragment.loadChannelHistory(params);
                        }
                    }
                }
            }
        }
        if (!shown) {
            fragment.showChannelHistory(true);
        }
    }

    @Override
    public void onCancelled() {
        Regex regex = EpgFragment.REGEX;
        fragment.hideLoading();
        fragment.showToast(R.string.btn_non_disponible);
        fragment.restoreFocus();
    }

    @Override
    public void onOptionSelected(int i) {
        // Read by onDismiss, which relies on this call coming first.
        fragment.restoreFocusOnDismiss = false;
    }
}
