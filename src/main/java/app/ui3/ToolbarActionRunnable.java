package app.ui3;

import androidx.appcompat.widget.Toolbar;

/**
 * Mode 0 collapses the toolbar's expanded action view, if there is one. Any other mode shows the
 * toolbar's overflow menu.
 */
public final class ToolbarActionRunnable implements Runnable {
    public final int mode;
    public final Toolbar toolbar;

    public ToolbarActionRunnable(Toolbar toolbar, int mode) {
        this.mode = mode;
        this.toolbar = toolbar;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // Collapses the expanded action view, if there is one; otherwise nothing changes.
                this.toolbar.collapseActionView();
                return;
            default:
                this.toolbar.showOverflowMenu();
                return;
        }
    }
}
