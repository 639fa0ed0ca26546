// Kind 3 of FilmsAnimatorListener (an anim.TransitionState animation), which nothing in this tree builds: FilmsAnimatorListener is built only as kind 1 (new FilmsAnimatorListener(runner, span), app/epg3/SplashTransitionRunner.java:136); its (Object, boolean, Object, int) constructor, the only way to kind 3, has no caller; anim.TransitionState and anim.AnimationCallback exist nowhere. Set apart as it is, out of the build.
package app.epg3;

import app.core.SyncDaoImpl;

public final class FilmsAnimatorListenerUnbuiltKinds extends android.animation.AnimatorListenerAdapter {
    public final int kind;

    public final Object host;
    public boolean cancelled;
    public final Object other;

    public FilmsAnimatorListenerUnbuiltKinds(Object host, boolean runnable, Object other, int action) {
        super();
        this.kind = action;
        this.host = host;
        this.cancelled = runnable;
        this.other = other;
    }

    @Override
    public void onAnimationStart(android.animation.Animator animation) {
        switch (kind) {
            case 3:
                anim.TransitionState state = (anim.TransitionState) host;
                state.view.applyVisibility(0, cancelled);
                // animState is 2 while running and returns to 0 in onAnimationEnd.
                state.animState = 2;
                state.currentAnimator = animation;
                break;
        }
    }

    @Override
    public final void onAnimationEnd(android.animation.Animator animation) {
        switch (kind) {
            default:
                anim.TransitionState state = (anim.TransitionState) host;
                state.animState = 0;
                state.currentAnimator = null;
                SyncDaoImpl manager = (SyncDaoImpl) other;
                // Without a manager the completion callback is skipped.
                if (manager != null) {
                    ((anim.AnimationCallback) manager.source).onComplete();
                }
                break;
        }
    }
}
