/*
 * Click listener that toggles the given SwitchCompat on each click; every action code leads to the
 * same toggle.
 */
package app.epg3;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

public final class SwitchClickListener implements View.OnClickListener {
    public final int action;
    public final SwitchCompat toggleSwitch;

    public SwitchClickListener(SwitchCompat toggleSwitch, int action) {
        this.action = action;
        this.toggleSwitch = toggleSwitch;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0 -> toggleSwitch.toggle();
            default -> toggleSwitch.toggle();
        }
    }
}
