/*
 * Watches one view's window attachment so a pending fade can tell that the view went away. It
 * registers itself in the constructor.
 */
package app.ui2;

import android.view.View;

public final class AttachStateFadeListener implements View.OnAttachStateChangeListener {
    public int detachCount;
    public boolean detached;
    public final View view;

    public AttachStateFadeListener(View view) {
        this.view = view;
        view.addOnAttachStateChangeListener(this);
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        // DeferredActionTask mode 0 reads both fields and drops its fade once either one changes.
        this.detached = true;
        this.detachCount++;
        View view2 = this.view;
        view2.animate().cancel();
        view2.removeOnAttachStateChangeListener(this);
    }
}
