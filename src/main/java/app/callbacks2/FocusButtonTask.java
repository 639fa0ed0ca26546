/*
 * Moves focus to a button when the task is posted and run later. Mode 0 asks for focus only while
 * the button is shown, and every other mode asks for it without checking.
 */
package app.callbacks2;

import com.google.android.material.button.MaterialButton;
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity;

public final class FocusButtonTask implements Runnable {
    public final MaterialButton button;
    public final int mode;

    public FocusButtonTask(MaterialButton materialButton, int mode) {
        this.mode = mode;
        this.button = materialButton;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                int i = CustomGroupManagementActivity.DEFAULT_FLAG;
                // isShown checks the button and its ancestors, so a hidden button keeps its
                // current focus state.
                if (this.button.isShown()) {
                    this.button.requestFocus();
                    return;
                }
                return;
            default:
                this.button.requestFocus();
                return;
        }
    }
}
