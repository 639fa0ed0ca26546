/*
 * Runnable that sets a switch's checked state to a value captured at construction, so the change
 * can be posted and applied later. Every kind value, 0 through 5 and any other, runs the same
 * setChecked call, so kind never changes the outcome.
 */
package app.epg3;

import androidx.appcompat.widget.SwitchCompat;

public final class CheckedRunnable implements Runnable {
    public final int kind;
    public final SwitchCompat switchView;
    public final boolean checked;
    /**
     * Only stores its arguments; the switch is not touched until run is called.
     */
    public CheckedRunnable(SwitchCompat switchView, boolean checked, int kind) {
        this.kind = kind;
        this.switchView = switchView;
        this.checked = checked;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                switchView.setChecked(checked);
                break;
            }
            case 1: {
                switchView.setChecked(checked);
                break;
            }
            case 2: {
                switchView.setChecked(checked);
                break;
            }
            case 3: {
                switchView.setChecked(checked);
                break;
            }
            case 4: {
                switchView.setChecked(checked);
                break;
            }
            case 5: {
                switchView.setChecked(checked);
                break;
            }
            default: {
                switchView.setChecked(checked);
                break;
            }
        }
    }
}
