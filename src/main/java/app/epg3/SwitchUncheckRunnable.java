/*
 * Unchecks the given SwitchCompat when run. Mode 0, mode 1 and any other mode all call
 * setChecked(false), so the mode does not change the outcome.
 */
package app.epg3;

import androidx.appcompat.widget.SwitchCompat;

public final class SwitchUncheckRunnable
        implements Runnable {
    public final int mode;
    public final SwitchCompat switchView;

    public SwitchUncheckRunnable(SwitchCompat switchView, int mode) {
        this.mode = mode;
        this.switchView = switchView;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0 -> this.switchView.setChecked(false);
            case 1 -> this.switchView.setChecked(false);
            default -> this.switchView.setChecked(false);
        }
    }
}
