/*
 * Forwards a switch's checked changes to the owner's local timeshift handling, with the views
 * captured at creation.
 */
package app.playback;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

public final class SwitchToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final PlayerAdvancedOptions owner;
    public final Context context;
    public final View container;
    public final Switch toggle;
    public final TextView label;

    public SwitchToggleListener(PlayerAdvancedOptions owner, Context context,
                                View container, Switch toggle, TextView label) {
        this.owner = owner;
        this.context = context;
        this.container = container;
        this.toggle = toggle;
        this.label = label;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        // While the owner's ignoreCheckChanges flag is set, every change is dropped, including
        // changes made in code.
        if (!owner.ignoreCheckChanges) {
            owner.onLocalTimeshiftToggled(context, container, toggle, label, checked);
        }
    }
}
