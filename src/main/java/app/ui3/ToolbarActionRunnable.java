package app.ui3;

import androidx.appcompat.widget.Toolbar;

import app.sync.ActionCollapsible;

/**
 * Mode 0 collapses the action view reached through a0, if there is one. Any other mode calls n()
 * on the toolbar.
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
                AnimationTarget animationTarget = this.toolbar.a0;
                // Either link may be null, and then nothing is collapsed.
                ActionCollapsible actionCollapsible = animationTarget == null ? null : animationTarget.collapsible;
                if (actionCollapsible != null) {
                    actionCollapsible.collapseActionView();
                    return;
                }
                return;
            default:
                this.toolbar.n();
                return;
        }
    }
}
