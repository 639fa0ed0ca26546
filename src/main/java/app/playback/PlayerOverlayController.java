/*
 * Drives a loading spinner and a connection-status text over a Media3 player. attach moves the
 * listener onto a new player and views, clears both indicators and replays the current playback
 * state, and detach undoes this. While buffering, the spinner shows unless pending is set; in that
 * case the spinner stays hidden and a delayed task is armed three seconds out. Leaving buffering
 * cancels that task and hides the spinner. All scheduling uses the main-looper handler.
 */
package app.playback;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.media3.common.Player;

import com.albevo.wave_iptv.ui.views.PreviewDotsLoadingView;

public final class PlayerOverlayController {
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Mode 0 task that is posted with a delay while buffering and pending; cancelPendingHide
     * removes it.
     */
    public final PlaybackRetryTask hideRunnable = new PlaybackRetryTask(this, 0);

    /**
     * Removed in hideText, so a scheduled show cannot bring the text back after it is cleared.
     */
    public final PlaybackRetryTask showRunnable = new PlaybackRetryTask(this, 1);

    public final PlayerEventListener listener = new PlayerEventListener(this);

    public PlayerOverlayViews holder;

    public Player player;

    public boolean pending;

    public final void attach(Player player, PlayerOverlayViews holder) {
        Player currentPlayer = this.player;
        if (currentPlayer != null) {
            // The old player loses the listener first, so its events stop reaching these views.
            currentPlayer.removeListener(listener);
        }
        // These run against the previous holder, before it is replaced.
        hideSpinner();
        hideText();
        this.player = player;
        this.holder = holder;
        player.addListener(listener);
        hideText();
        // Replays the new player's current state so the overlay matches it without waiting for an
        // event.
        onPlaybackStateChanged(player.getPlaybackState());
    }

    public final void detach() {
        Player currentPlayer = this.player;
        if (currentPlayer != null) {
            currentPlayer.removeListener(listener);
        }
        cancelPendingHide();
        hideSpinner();
        hideText();
        this.player = null;
        this.holder = null;
    }

    public final void showLoading() {
        PlayerOverlayViews overlayViews = this.holder;
        if (overlayViews != null) {
            PreviewDotsLoadingView loadingView = overlayViews.loadingView;
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.ensureAnimating();
            }
        }
    }

    public final void hideSpinner() {
        PlayerOverlayViews overlayViews = this.holder;
        if (overlayViews != null) {
            View loadingView = overlayViews.loadingView;
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    public final void hideText() {
        PlayerOverlayViews overlayViews = this.holder;
        if (overlayViews == null) {
            return;
        }
        TextView tvConnectionStatus = overlayViews.connectionStatus;
        if (tvConnectionStatus == null) {
            return;
        }
        tvConnectionStatus.animate().cancel();
        handler.removeCallbacks(showRunnable);
        tvConnectionStatus.setVisibility(View.GONE);
        tvConnectionStatus.setAlpha(1.0f);
        tvConnectionStatus.setText("");
    }

    public final void onPlaybackStateChanged(int state) {
        // 2 is Player.STATE_BUFFERING.
        if (state == 2) {
            if (pending) {
                hideSpinner();
                handler.removeCallbacks(hideRunnable);
                // Removing first keeps at most one delayed run queued and restarts the 3000 ms
                // wait.
                handler.postDelayed(hideRunnable, 3000L);
                return;
            }
            showLoading();
            return;
        }
        cancelPendingHide();
        hideSpinner();
    }

    public final void cancelPendingHide() {
        if (!pending) {
            handler.removeCallbacks(hideRunnable);
            return;
        }
        pending = false;
        handler.removeCallbacks(hideRunnable);
    }

    public final void fadeOutOverlay() {
        PlayerOverlayViews overlayViews = this.holder;
        if (overlayViews == null) {
            return;
        }
        View tvConnectionStatus = overlayViews.connectionStatus;
        // Returns unless the text is VISIBLE (0), so a hidden text is never animated.
        if (tvConnectionStatus == null || tvConnectionStatus.getVisibility() != 0) {
            return;
        }
        tvConnectionStatus.animate().cancel();
        // A 160 ms fade to transparent, with the end handled by a mode-2 task on the views.
        tvConnectionStatus.animate().alpha(0.0f)
                .setDuration(160L)
                .withEndAction(new TaskRunnable(overlayViews, 2))
                .start();
    }
}
