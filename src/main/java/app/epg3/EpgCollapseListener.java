/*
 * Resets a container once its collapse animation stops, whether it ends normally or is cancelled.
 * Height goes back to wrap-content, alpha to opaque and vertical translation to zero. Then the
 * fragment's layout is refreshed and its collapseAnimator reference is cleared. Only a normal end
 * moves focus to fallbackFocus.
 */
package app.epg3;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.text.Regex;

public final class EpgCollapseListener extends AnimatorListenerAdapter {
    public final ViewGroup container;
    public final View fallbackFocus;
    public final EpgFragment fragment;

    public EpgCollapseListener(ViewGroup container, View fallbackFocus, EpgFragment fragment) {
        this.container = container;
        this.fallbackFocus = fallbackFocus;
        this.fragment = fragment;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        ViewGroup.LayoutParams lp = this.container.getLayoutParams();
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the container sizes to its content again
        // instead of the height the animation left behind.
        lp.height = -2;
        this.container.setAlpha(1.0f);
        this.container.setTranslationY(0.0f);
        View view = this.fallbackFocus;
        // Focus goes to fallbackFocus only if one was given. The cancel path below never moves
        // focus.
        if (view != null) {
            view.requestFocus();
        }
        Regex regex = EpgFragment.PATTERN;
        this.fragment.refreshLayout();
        // Cleared last, after the view is reset, so the fragment stops holding the finished
        // animator.
        this.fragment.collapseAnimator = null;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationCancel(Animator animator) {
        ViewGroup.LayoutParams lp = this.container.getLayoutParams();
        lp.height = -2;
        this.container.setAlpha(1.0f);
        this.container.setTranslationY(0.0f);
        Regex regex = EpgFragment.PATTERN;
        this.fragment.refreshLayout();
        this.fragment.collapseAnimator = null;
    }
}
