/*
 * One-shot pre-draw listener: on the first pre-draw it unregisters itself. Only if behavior.a_3
 * still equals expectedState does it call behavior.w with the button, the view, a value read from
 * the button, and false. It returns false, which cancels that frame's draw. button must be a
 * FloatingActionButton because it is cast to one.
 */
package material.transition;

import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.transformation.ExpandableBehavior;

import expansion.ExpandableTarget;

public final class ExpandOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final int expectedState;
    public final ExpandableBehavior behavior;
    public final View view;
    public final ExpandableTarget button;

    public ExpandOnPreDrawListener(
            ExpandableBehavior behavior, View view, int expectedState, ExpandableTarget button) {
        this.behavior = behavior;
        this.view = view;
        this.expectedState = expectedState;
        this.button = button;
    }

    @Override
    public final boolean onPreDraw() {
        this.view.getViewTreeObserver().removeOnPreDrawListener(this);
        if (this.behavior.a_3 == this.expectedState) {
            this.behavior.w((View) this.button, this.view, ((FloatingActionButton) this.button).z.c, false);
        }

        return false;
    }
}
