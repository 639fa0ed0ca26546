/*
 * Flips a Switch when run; kind only picks the branch.
 */
package app.playback;

import android.widget.Switch;

public final class SwitchToggleRunnable implements Action {
    public final int kind;
    public final Switch toggleSwitch;

    public SwitchToggleRunnable(Switch toggleSwitch, int kind) {
        this.kind = kind;
        this.toggleSwitch = toggleSwitch;
    }

    @Override
    public final void run() {
        // Kinds 0 and 1 behave the same and allow a null switch; every other kind calls toggle
        // directly, so toggleSwitch must be non-null for those kinds.
        switch (this.kind) {
            case 0 -> {
                Switch toggle = this.toggleSwitch;
                if (toggle != null) {
                    toggle.toggle();
                }
                return;
            }
            case 1 -> {
                Switch toggle2 = this.toggleSwitch;
                if (toggle2 != null) {
                    toggle2.toggle();
                }
                return;
            }
            default -> {
                this.toggleSwitch.toggle();
                return;
            }
        }
    }
}
