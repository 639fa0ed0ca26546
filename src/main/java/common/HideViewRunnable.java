package common;

import android.view.View;

/**
 * End action of a fade-out: hides the view once it is transparent. Kind 0 keeps the view's place
 * (INVISIBLE, alpha left at 0, for a button that comes back in the same spot); other kinds remove
 * it from the layout (GONE) and reset alpha to 1 so a later show is not left transparent.
 */
public final class HideViewRunnable implements Runnable {
    public final View view;
    public final int kind;

    public HideViewRunnable(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (this.kind == 0) {
            this.view.setVisibility(View.INVISIBLE);
            return;
        }
        this.view.setVisibility(View.GONE);
        this.view.setAlpha(1.0f);
    }
}
