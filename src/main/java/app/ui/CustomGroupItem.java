package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Kind 0 ends a hero title cross-fade (HeroTitleAnimator.showLayer): when the fade that got seq
 * is still the latest one, the outgoing layer is reset and released, so loadLogo runs again.
 * Other kinds do nothing.
 */
public final class CustomGroupItem extends AnimatorListenerAdapter {

    public final Object owner;
    public final long seq;
    public final int kind;

    public CustomGroupItem(Object owner, long seq, int kind) {
        this.owner = owner;
        this.seq = seq;
        this.kind = kind;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        switch (this.kind) {
            case 0 -> {
                HeroTitleAnimator heroTitleAnimator = (HeroTitleAnimator) this.owner;
                // cancelOutgoing raises animSeq, so an end from a cancelled fade is stale.
                if (heroTitleAnimator.animSeq == this.seq) {
                    CatchupCandidate outgoing = heroTitleAnimator.outgoing;
                    heroTitleAnimator.outgoing = null;
                    heroTitleAnimator.resetLayer(outgoing);
                }
            }
            default -> super.onAnimationEnd(animator);
        }
    }
}
