package app.views;

import android.view.View;

/**
 * A view action posted to the view's queue, picked by kind. Kind 4 (DialogInitialFocusListener mode 0, a
 * dialog that has just shown) gives the view focus; no caller builds another kind.
 */
public final class ViewActionRunnable implements Runnable {
    public final View view;
    public final int kind;

    public ViewActionRunnable(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind != 4) {
            throw new IllegalStateException("ViewActionRunnable kind " + kind + " has no body in this build");
        }
        view.requestFocus();
    }
}
