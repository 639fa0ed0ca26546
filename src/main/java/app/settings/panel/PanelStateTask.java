package app.settings.panel;

import com.albevo.wave_iptv.StaticMenuPreferencesFragment;

/**
 * Posted by StaticMenuPanel. index holds the transitionId that was current when the task was made,
 * so a run can tell that a newer transition has replaced it.
 */
public final class PanelStateTask implements Runnable {
    public final int mode;
    public final StaticMenuPanel panel;
    public final int index;

    public PanelStateTask(StaticMenuPanel panel, int index, int mode) {
        this.mode = mode;
        this.panel = panel;
        this.index = index;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                StaticMenuPanel staticMenuManager2;
                // After the editor fragment is committed, focus it with a delay.
                staticMenuManager2 = this.panel;
                // The 190 ms delay equals the slide duration, so focus moves once the panels have
                // settled.
                staticMenuManager2.staticMenuContainer.postDelayed(new PanelStateTask(staticMenuManager2, this.index, 2), 190L);
                return;
            case 1:
                // End of the slide-out: closes the editor if this transition is still the current one.
                StaticMenuPanel manager = panel;
                if (manager.isReleased || !manager.isTransitioning || manager.transitionId != index) {
                    return;
                }
                manager.hideStaticMenu(true);
                return;
            default:
                // Focuses the editor if it is still open for this transition and the host is resumed.
                StaticMenuPanel staticMenuManager = this.panel;
                if (!staticMenuManager.isReleased && staticMenuManager.isStaticMenuOpen && staticMenuManager.transitionId == this.index && staticMenuManager.host.isResumed()) {
                    StaticMenuPreferencesFragment fragment = staticMenuManager.staticMenuFragment;
                    if (fragment != null) {
                        fragment.focusPreviousTab();
                    }
                }
        }
    }
}
