/*
 * Static helpers that set up a Media3 PlayerView for full playback or for a non-interactive
 * preview. They also show and hide the program list panel in PlayerOverlayViews, move a Player
 * between two views, and keep scroll arrows in step with a RecyclerView. As an ObjectFactory it
 * creates empty lists, and getInstance lazily builds the process-wide SessionRefresher. The static
 * methods keep no state of their own and only change the views passed in.
 */
package app.playback;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.ui.views.PreviewRoundedCornerMaskView;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.Objects;

import factory.ObjectFactory;

import trakt.sync.SessionRefresher;

public final class PlayerViewHelper implements ObjectFactory {
    /** The process-wide holder of the shared Instance (its PrivaViaSyncClient map is cleared on a return to the foreground). */
    public static final app.util.InstanceHolder holder = new app.util.InstanceHolder();

    /**
     * Does nothing if the PlayerView has no previewRoundedCornerMask child. The theme color is
     * refreshed only when showing a PreviewRoundedCornerMaskView.
     */
    public static void setRoundedCornerMaskVisible(PlayerView playerView, boolean z6) {
        View findViewById = playerView.findViewById(R.id.previewRoundedCornerMask);
        if (findViewById == null) {
            return;
        }
        if (z6 && (findViewById instanceof PreviewRoundedCornerMaskView)) {
            ((PreviewRoundedCornerMaskView) findViewById).updateColorFromTheme();
        }
        findViewById.setVisibility(z6 ? View.VISIBLE : View.GONE);
    }

    public static void setTextOrEmpty(TextView textView, String str) {
        if (textView == null) {
            return;
        }
        if (str == null) {
            str = "";
        }
        textView.setText(str);
    }

    public static void setVisibleOrGone(View view, boolean z6) {
        if (view == null) {
            return;
        }
        view.setVisibility(z6 ? View.VISIBLE : View.GONE);
    }

    /**
     * Full-playback settings: the view is interactive, the controller is enabled but not
     * auto-shown, the screen stays on, and the last frame is kept across player resets.
     */
    public static void setupPlayerForPlayback(PlayerView playerView) {
        setRoundedCornerMaskVisible(playerView, false);
        playerView.setVisibility(View.VISIBLE);
        playerView.setAlpha(1.0f);
        playerView.setClickable(true);
        playerView.setFocusable(true);
        playerView.setFocusableInTouchMode(true);
        playerView.setUseController(true);
        playerView.setControllerAutoShow(false);
        playerView.setControllerHideOnTouch(true);
        playerView.setControllerShowTimeoutMs(0);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        playerView.setKeepScreenOn(true);
        playerView.setKeepContentOnPlayerReset(true);
    }

    /**
     * Differs from setupPlayerForPlayback by showing the corner mask, disabling focus, clicks and
     * the controller, and not keeping the screen on.
     */
    public static void setupPlayerForPreview(PlayerView playerView) {
        setRoundedCornerMaskVisible(playerView, true);
        playerView.setVisibility(View.VISIBLE);
        playerView.setAlpha(1.0f);
        playerView.setClickable(false);
        playerView.setFocusable(false);
        playerView.setFocusableInTouchMode(false);
        playerView.setUseController(false);
        playerView.setControllerAutoShow(false);
        playerView.setControllerHideOnTouch(true);
        playerView.setControllerShowTimeoutMs(0);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        playerView.setKeepScreenOn(false);
        playerView.setKeepContentOnPlayerReset(true);
    }

    /**
     * Cancels any running reveal animation and resets alpha and translation, so the next
     * revealView starts from the hidden state and animates in again.
     */
    public static void hideAnimatedView(PlayerOverlayViews playerOverlayViews) {
        View view = playerOverlayViews.programListLayout;
        if (view != null) {
            view.animate().cancel();
            view.setAlpha(1.0f);
            view.setTranslationX(0.0f);
            view.setVisibility(View.GONE);
            view.setFocusable(false);
            view.setFocusableInTouchMode(false);
            view.setClickable(false);
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            if (view instanceof ViewGroup) {
                ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            }
        }
    }

    public static boolean isViewVisible(PlayerOverlayViews playerOverlayViews) {
        View view = playerOverlayViews.programListLayout;
        // A missing panel counts as not visible; 0 is View.VISIBLE.
        return view != null && view.getVisibility() == 0;
    }

    public static void revealView(View view, View view2) {
        boolean z6 = view.getVisibility() == 0;
        view.animate().cancel();
        // Only a hidden view slides in: it starts transparent and 24 dp to the right, which is 48
        // px at density 2.0, and animates back over 180 ms. A view that is already showing is
        // snapped to its final state.
        if (!z6) {
            view.setAlpha(0.0f);
            view.setTranslationX(Math.round(24 * view.getResources().getDisplayMetrics().density));
        }
        view.setVisibility(View.VISIBLE);
        view.setFocusable(true);
        view.setFocusableInTouchMode(false);
        view.setClickable(true);
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }
        if (!z6) {
            view.animate().alpha(1.0f).translationX(0.0f).setDuration(180L).setInterpolator(new DecelerateInterpolator()).start();
        } else {
            view.setAlpha(1.0f);
            view.setTranslationX(0.0f);
        }
        // Focus goes to view2 when it is visible, focusable and accepts the request; otherwise the
        // revealed view takes focus.
        if (view2 != null && view2.getVisibility() == 0 && view2.isFocusable() && view2.requestFocus()) {
            return;
        }
        view.requestFocus();
    }

    /**
     * When both views are the same, the player is attached only if it is not already. Otherwise
     * switchTargetView moves it, the new view is checked to hold it, and the old view stops
     * keeping the screen on. Either view may be null.
     */
    public static void switchPlayerTarget(Player player, PlayerView playerView, PlayerView playerView2) {
        if (playerView == playerView2) {
            if (playerView2 == null || playerView2.getPlayer() == player) {
                return;
            }
            playerView2.setPlayer(player);
            return;
        }
        PlayerView.switchTargetView(player, playerView, playerView2);
        if (playerView2 != null && playerView2.getPlayer() != player) {
            playerView2.setPlayer(player);
        }
        if (playerView != null) {
            playerView.setKeepScreenOn(false);
        }
    }

    /**
     * An arrow is shown only while the list is on screen and can scroll further left (-1) or right
     * (1). Otherwise the arrow is set GONE.
     */
    public static void updateScrollArrows(RecyclerView recyclerView, View view, View view2) {
        boolean isShown = recyclerView.getVisibility() == 0 && recyclerView.isShown();
        setVisibleOrGone(view, isShown && recyclerView.canScrollHorizontally(-1));
        setVisibleOrGone(view2, isShown && recyclerView.canScrollHorizontally(1));
    }

    @Override
    public final Object create() {
        return new ArrayList();
    }

    public final SessionRefresher getInstance(Context context) {
        context.getClass();
        // Double-checked locking: the static field is read again under the lock on this helper, so
        // a refresher created in the meantime is reused. The application context is stored, not
        // the caller's. A null context throws at getClass().
        SessionRefresher sessionRefresher = SessionRefresher.instance;
        if (sessionRefresher == null) {
            synchronized (this) {
                sessionRefresher = SessionRefresher.instance;
                if (sessionRefresher == null) {
                    sessionRefresher = new SessionRefresher(Objects.requireNonNull(context.getApplicationContext()));
                    SessionRefresher.instance = sessionRefresher;
                }
            }
        }
        return sessionRefresher;
    }

}
