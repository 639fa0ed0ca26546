/*
 * Fades a view group in and keeps its descendant focusability in step with visibility. Each fade
 * carries a token equal to resetCount when it began. reset raises the count, cancels the animation
 * and the pre-draw listener and restores full alpha, so any completion holding an older token is
 * skipped. The second constructor fills the same fields with trimmed strings and settings, while
 * the view methods cast them to the grid form.
 */
package playlistui;

import android.animation.ValueAnimator;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.AnimationEndCallback;

import app.sports.AnimationUpdater;

import app.tasks.CacheWarmupTask;

import app.sync3.PlaylistLinkStore;

public final class ViewFader {
    // the Object fields hold different types depending on the constructor used
    public Object visibility;
    public final Object container;
    public Object treeObserver;
    public Object animator;
    public Object preDrawListener;
    public boolean visible;
    public boolean blockDescendants;
    public long resetCount;
    public long lastUpdateTime;

    public ViewFader(ViewGroup grid) {
        // Starts at Long.MIN_VALUE until reset stores the uptime of the last reset.
        lastUpdateTime = Long.MIN_VALUE;
        visibility = new CacheWarmupTask(2);
        container = grid;
        updateFocusability();
    }

    public ViewFader(String visibility, String animator, boolean preDrawListener, String treeObserver,
                     boolean blockDescendants, long resetCount, String visible, long lastUpdateTime,
                     String visibility2) {
        this.container = PlaylistLinkStore.trimToEmpty(visibility);
        this.animator = PlaylistLinkStore.trimToEmpty(animator);
        this.visible = preDrawListener;
        this.treeObserver = PlaylistLinkStore.trimToEmpty(treeObserver);
        this.blockDescendants = blockDescendants;
        this.resetCount = resetCount;
        this.preDrawListener = PlaylistLinkStore.trimToEmpty(visible);
        // Values under 1 are raised to 1, so 0 or a negative time becomes 1.
        this.lastUpdateTime = Math.max(1L, lastUpdateTime);
        // Any value other than "owner_only", null included, is stored as "visible".
        this.visibility = !"owner_only".equals(visibility2) ? "visible" : "owner_only";
    }

    // true while a visible view or one of its children still waits for layout
    public static boolean hasPendingLayout(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view.isLayoutRequested()) {
            return true;
        }
        // A RecyclerView also counts as pending while it computes layout or still holds adapter
        // updates it has not applied.
        if (view instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) view;
            if (recyclerView.isComputingLayout() || recyclerView.hasPendingAdapterUpdates()) {
                return true;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasPendingLayout(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    public void animateAlpha(float targetAlpha, long duration, long token, Runnable completionAction) {
        ViewGroup container = (ViewGroup) this.container;
        // With no duration, or before the first layout, there is nothing to animate. The alpha is
        // set at once, and the completion runs only if the token still matches.
        if (duration == 0L || !container.isLaidOut()) {
            container.setAlpha(targetAlpha);
            if (isCurrent(token)) {
                completionAction.run();
            }
            return;
        }

        this.animator = ValueAnimator.ofFloat(container.getAlpha(), targetAlpha);
        ((ValueAnimator) this.animator).setDuration(duration);
        ((ValueAnimator) this.animator).setInterpolator(new DecelerateInterpolator());
        ((ValueAnimator) this.animator).addUpdateListener(new AnimationUpdater(this, 6));

        AnimationEndCallback endListener = new AnimationEndCallback(this, token, completionAction, 1);
        ((ValueAnimator) this.animator).addListener(endListener);
        ((ValueAnimator) this.animator).start();
    }

    public void reset() {
        // Raising the count first makes every earlier token stale. A fade started with token 3 no
        // longer completes once the count is 4.
        this.resetCount++;

        ValueAnimator animator = (ValueAnimator) this.animator;
        if (animator != null) {
            animator.cancel();
            this.animator = null;
        }

        removePreDrawListener();
        this.visible = false;
        this.lastUpdateTime = SystemClock.uptimeMillis();
        ((ViewGroup) this.container).setAlpha(1f);
        updateFocusability();
    }

    public boolean isCurrent(long token) {
        // Both conditions are needed. After reset clears visible, even a token that matches fails
        // until visible is set again.
        return this.visible && this.resetCount == token;
    }

    public boolean isVisibleOn(View target) {
        return target.isAttachedToWindow() &&
            target.isShown() &&
            target.isLaidOut() &&
            target.getWidth() > 0 &&
            target.getHeight() > 0 &&
            !hasPendingLayout((ViewGroup) this.container);
    }

    public void removePreDrawListener() {
        VisibilityChecker preDrawListener = (VisibilityChecker) this.preDrawListener;
        if (preDrawListener != null) {
            ViewTreeObserver treeObserver = (ViewTreeObserver) this.treeObserver;
            // A dead observer cannot be used, so removal is skipped, but both fields are cleared
            // either way.
            if (treeObserver != null && treeObserver.isAlive()) {
                ((ViewTreeObserver) this.treeObserver).removeOnPreDrawListener((VisibilityChecker) this.preDrawListener);
            }
        }

        this.preDrawListener = null;
        this.treeObserver = null;
    }

    public void updateFocusability() {
        ((ViewGroup) this.container).setDescendantFocusability(this.blockDescendants && !this.visible ? 262144 : 393216);
    }
}
