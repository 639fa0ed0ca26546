/*
 * One animator listener class whose behavior depends on a kind chosen by the constructor: kind 0
 * ends a FilmsActivity focus animation, kind 1 finishes a splash transition, and kind 2 swaps a
 * content view with a toolbar container. host and other hold the objects each kind casts back to.
 * cancelled holds a per-kind flag that kind 1 also uses as a done guard. Kind 3 and any other
 * value do nothing of their own at start and end, and fall back to the adapter's default on
 * cancel.
 */
package app.epg3;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SplashActivity;

import nortador.Span;

public final class FilmsAnimatorListener extends android.animation.AnimatorListenerAdapter {
    public final int kind;

    public final Object host;
    /**
     * Not final, because kind 1 flips it to true on its first finish.
     */
    public boolean cancelled;
    public final Object other;

    /**
     * Used for kinds 0 and 3 (kind 3 is set apart in FilmsAnimatorListenerUnbuiltKinds). The boolean
     * is stored in cancelled.
     */
    public FilmsAnimatorListener(Object host, boolean runnable, Object other, int action) {
        super();
        this.kind = action;
        this.host = host;
        // For kind 0, a true flag skips hideMenuTexts at end, and other must be a Runnable or
        // null.
        this.cancelled = runnable;
        this.other = other;
    }

    public FilmsAnimatorListener(boolean cancelled, View contentView, View toolbarContainer) {
        super();
        kind = 2;
        this.cancelled = cancelled;
        // contentView is stored in other and the toolbar in host, the reverse of the parameter
        // order.
        other = contentView;
        host = toolbarContainer;
    }

    public FilmsAnimatorListener(SplashTransitionRunner runner, Span turboSpan) {
        super();
        kind = 1;
        host = runner;
        other = turboSpan;
    }

    @Override
    public void onAnimationStart(android.animation.Animator animation) {
        switch (kind) {
            case 2:
                View toolbarContainer = (View) host;
                // With the flag set, the content view is shown and the toolbar hidden at start,
                // and the end step does nothing. Without the flag, only the end swap happens.
                if (cancelled) {
                    ((View) other).setVisibility(View.VISIBLE);
                    toolbarContainer.setAlpha(0.0f);
                    toolbarContainer.setVisibility(View.INVISIBLE);
                }
                break;
            case 3:
                // kinds nothing builds (FilmsAnimatorListenerUnbuiltKinds)
                break;
            default:
                super.onAnimationStart(animation);
                break;
        }
    }

    @Override
    public void onAnimationCancel(android.animation.Animator animation) {
        switch (kind) {
            case 0:
                ((FilmsActivity) host).focusAnimator = null;
                break;
            case 1:
                // Cancel and end both reach finishTransition, and the guard there makes the second
                // call return early.
                finishTransition();
                break;
            default:
                super.onAnimationCancel(animation);
                break;
        }
    }

    @Override
    public final void onAnimationEnd(android.animation.Animator animation) {
        switch (kind) {
            case 0:
                FilmsActivity activity = (FilmsActivity) host;
                if (!cancelled) {
                    activity.hideMenuTexts();
                }
                activity.updateStaticMenuAlpha();
                activity.focusAnimator = null;
                // The follow-up task runs after focusAnimator is cleared, so it sees no animator
                // reference.
                Runnable task = (Runnable) other;
                if (task != null) {
                    task.run();
                }
                break;
            case 1:
                finishTransition();
                break;
            case 2:
                View toolbarContainer = (View) host;
                if (!cancelled) {
                    ((View) other).setVisibility(View.INVISIBLE);
                    toolbarContainer.setAlpha(1.0f);
                    toolbarContainer.setVisibility(View.VISIBLE);
                }
                break;
            default:
                // kinds nothing builds (FilmsAnimatorListenerUnbuiltKinds)
                break;
        }
    }

    // Geçiş yalnızca bir kez tamamlanır; iptal ve bitiş aynı yolu kullanır
    public void finishTransition() {
        SplashTransitionRunner runner = (SplashTransitionRunner) host;
        SplashActivity activity = runner.activity;
        // The first call sets the flag, so later calls from cancel or end return without repeating
        // the teardown.
        if (cancelled) {
            return;
        }
        cancelled = true;
        activity.animationHelper.clearLayerViews();
        ((Span) other).end();
        activity.isStarted = false;
        // onFinished runs last, after the layers are cleared, the span has ended and isStarted is
        // reset.
        runner.onFinished.run();
    }
}
