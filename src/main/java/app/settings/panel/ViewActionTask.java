/*
 * Deferred view action for SettingsSectionsPanel: mode 0 passes the view to handleOptionFocus and
 * any other mode passes it to requestFocusLater, so either call can be posted to run later.
 */
package app.settings.panel;

import android.view.View;

public final class ViewActionTask implements Runnable {
    public final int mode;
    public final SettingsSectionsPanel page;
    public final View view;

    public ViewActionTask(SettingsSectionsPanel page, View view, int mode) {
        this.mode = mode;
        this.page = page;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.page.handleOptionFocus(this.view);
                return;
            default:
                this.page.requestFocusLater(this.view);
        }
    }
}
