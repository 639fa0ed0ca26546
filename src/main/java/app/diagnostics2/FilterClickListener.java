/*
 * Handles clicks on the two filter tabs of the update report. It writes the chosen filter into a
 * one-element array shared with ReportListUpdater and then reruns that updater so the list follows
 * the choice.
 */
package app.diagnostics2;

import android.view.View;

public final class FilterClickListener implements View.OnClickListener
{
    public final ReportListUpdater listUpdater;
    public final String[] action;
    public final int mode;

    public FilterClickListener(String[] action, ReportListUpdater listUpdater, int mode)
    {
        this.mode = mode;
        this.action = action;
        this.listUpdater = listUpdater;
    }

    @Override
    public final void onClick(View view)
    {
        // Mode 0 selects "added", and any other mode selects "deleted".
        switch (this.mode)
        {
            case 0:
                this.action[0] = "added";
                this.listUpdater.run();
                return;
            default:
                this.action[0] = "deleted";
                this.listUpdater.run();
                return;
        }
    }
}
