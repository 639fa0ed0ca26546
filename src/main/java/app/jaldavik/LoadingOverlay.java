/*
 * Holds the state of the snapshot overlay that covers host during a playlist switch: the overlay
 * view and its parent, the pending pre-draw listener, the host's saved focus and accessibility
 * settings, and the active and hiding flags. JaldaVik fills this state, TransitionTask animates
 * it, and reset returns everything to idle.
 */
package app.jaldavik;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wavetvplayer.R;

import androidx.core.view.OneShotPreDrawListener;

public final class LoadingOverlay {
    public final ViewGroup host;
    public final TransitionTask showRunnable = new TransitionTask(this, 1);
    public ViewGroup overlayParent;
    public View overlayView;
    public OneShotPreDrawListener pendingAnimation;
    public int savedFocusability;
    public int savedImportance;
    public boolean active;
    public boolean hiding;

    public LoadingOverlay(ViewGroup host) {
        this.host = host;
    }

    /**
     * Stops at a RecyclerView without descending into it. Finishing pending item animations lets
     * the reveal show settled rows.
     */
    public static void endItemAnimations(View view) {
        if (view instanceof RecyclerView) {
            final RecyclerView.ItemAnimator animator = ((RecyclerView) view).getItemAnimator();
            if (animator != null) {
                animator.endAnimations();
            }
            return;
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                endItemAnimations(group.getChildAt(i));
            }
        }
    }

    /**
     * Can also run when idle, since each step checks its own state. The saved settings are
     * restored only when active, because only then were they saved.
     */
    public void reset() {
        host.removeCallbacks(showRunnable);
        if (pendingAnimation != null) {
            pendingAnimation.removeListener();
            pendingAnimation = null;
        }
        if (overlayView != null) {
            // Clearing the end action keeps the fade's TransitionTask from calling reset again.
            overlayView.animate().withEndAction(null).cancel();
            overlayView.findViewById(R.id.managementPlaylistSnapshot).animate().cancel();
            overlayParent.getOverlay().remove(overlayView);
            ((ImageView) overlayView.findViewById(R.id.managementPlaylistSnapshot)).setImageDrawable(null);
            overlayView = null;
            overlayParent = null;
        }
        host.setVisibility(View.VISIBLE);
        if (active) {
            host.setDescendantFocusability(savedFocusability);
            host.setImportantForAccessibility(savedImportance);
        }
        active = false;
        hiding = false;
    }
}
