package app.playback;

import android.content.Context;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

/**
 * Applies the local timeshift setting when run (the accept and decline actions of its confirmation).
 * Mode 0 passes true and any other mode passes false. All views are captured when the object is created.
 */
public final class DelayedSwitchUpdate implements Runnable {

    public final int mode;
    public final PlayerAdvancedOptions owner;
    public final Context context;
    public final View container;
    public final Switch toggle;
    public final TextView label;

    public DelayedSwitchUpdate(PlayerAdvancedOptions owner, Context context,
                               View container, Switch toggle, TextView label,
                               int mode) {
        this.mode = mode;
        this.owner = owner;
        this.context = context;
        this.container = container;
        this.toggle = toggle;
        this.label = label;
    }

    @Override
    public final void run() {
        PlayerAdvancedOptions owner = this.owner;
        Context context = this.context;
        View container = this.container;
        Switch toggle = this.toggle;
        TextView label = this.label;
        switch (mode) {
            case 0:
                owner.applyLocalTimeshiftEnabled(context, container, toggle, label, true);
                break;
            default:
                owner.applyLocalTimeshiftEnabled(context, container, toggle, label, false);
        }
    }
}
