/*
 * Lets playback and menu code reach the EPG fragment's player, player view and host window through
 * one object. The window getters return null when the fragment has no activity. getPlayerView
 * returns null unless an overlay holding player views exists. onActionComplete shows the
 * fragment's controls. onCancel2 tries to open the favorites side panel in a loading state, and
 * shows the controls when it cannot.
 */
package app.epg3;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.albevo.wave_iptv.EpgFragment;

import app.core.MenuCallback;
import app.epg.EpgViewHelper;
import app.framerate.PlaybackHost;
import app.playback.OverlayHolder;
import app.playback.PlaybackParams;
import app.playback.PlayerOverlayViews;
import app.playback.SidePanelViews;
import app.util.ArrayUtils;
import kotlin.text.Regex;

public final class PlayerHostAdapter implements PlaybackHost, MenuCallback {
    public final EpgFragment fragment;

    public PlayerHostAdapter(EpgFragment epgFragment) {
        this.fragment = epgFragment;
    }

    @Override
    public void onActionComplete()
    {
        Regex regex = EpgFragment.PATTERN;
        this.fragment.setControlsVisible(true);
    }

    @Override
    public void onCancel2()
    {

        Regex regex = EpgFragment.PATTERN;
        EpgFragment epg = this.fragment;
        // When the EPG is not active, the panel path is skipped and only the controls are shown.
        if (EpgFragment.isEpgActive()) {
            boolean flag = false;
            if (EpgFragment.isEpgActive()) {
                OverlayHolder overlay = epg.overlay;
                if (overlay != null) {
                    PlayerOverlayViews views = (PlayerOverlayViews) overlay.overlayHolder;
                    if (views != null) {
                        // The panel is prepared only when the player view model has a selected
                        // channel. With none, flag stays false and the controls are shown below.
                        PlaybackParams value = epg.getPlayerViewModel().selectedChannel.getValue();
                        if (value != null) {
                            // The overlay views are bound and the controller hidden before the
                            // side panel is built on the favorites layout.
                            epg.bindOverlay(views);
                            PlayerView view = views.playerView;
                            if (view != null) {
                                view.hideController();
                            }
                            SidePanelViews panel = null;
                            View favPanelLayout = views.favoritesPanelLayout;
                            if (favPanelLayout != null) {
                                panel = new SidePanelViews(favPanelLayout, 0);
                            }
                            // The list and empty message are hidden and the loading indicator is
                            // shown, so the panel opens in a loading state. requestFocusWhenReady
                            // is then given the panel root as both of its arguments.
                            if (panel != null) {
                                EpgViewHelper.applyListAppearance(panel);
                                if (panel.recyclerView != null) {
                                    panel.recyclerView.setVisibility(View.GONE);
                                }
                                if (panel.emptyMessageView != null) {
                                    panel.emptyMessageView.setVisibility(View.GONE);
                                }
                                if (panel.loadingIndicator != null) {
                                    panel.loadingIndicator.setVisibility(View.VISIBLE);
                                }
                                ArrayUtils.requestFocusWhenReady(panel.panelRoot, panel.panelRoot);
                                flag = true;
                            }
                            // The view model records whether the panel is shown.
                            epg.getPlayerViewModel().setPanelShown(flag);
                        }
                    }
                }
            }
            // Any path that did not prepare the panel ends with the controls visible.
            if (!flag) {
                epg.setControlsVisible(true);
            }
        } else {
            epg.setControlsVisible(true);
        }
    }


    @Override
    public WindowManager getWindowManager2() {
        // getActivity returns null while the fragment is not attached. That is why both window
        // getters can return null.
        Activity activity = this.fragment.getActivity();
        if (activity != null) {
            WindowManager wm = activity.getWindowManager();
            return wm;
        }
        return null;
    }

    @Override
    public Window getWindow() {
        Activity activity = this.fragment.getActivity();
        if (activity != null) {
            Window wm = activity.getWindow();
            return wm;
        }
        return null;
    }

    @Override
    public PlayerView getPlayerView()
    {
        EpgFragment frag = this.fragment;
        PlayerView playerView = null;
        OverlayHolder overlay = frag.overlay;
        if (overlay != null)  {
            PlayerOverlayViews views = (PlayerOverlayViews)overlay.overlayHolder;
            if ( views!= null) {
                playerView = views.playerView;
            }
        }
        return playerView;
    }

    @Override
    public ExoPlayer getPlayer() {
        // Returns the fragment's player field directly, so the result is null whenever that field
        // is.
        return fragment.player;
    }
}
