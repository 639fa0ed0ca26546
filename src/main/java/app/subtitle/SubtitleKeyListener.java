/*
 * Handles D-pad keys on an option row for the dialog controller. Mode 0 turns left and right into
 * value steps of -5 and +5, and any other mode makes center or enter call expandSection.
 */
package app.subtitle;

import android.view.KeyEvent;
import android.view.View;

public final class SubtitleKeyListener implements View.OnKeyListener {
    public final int mode;
    public final SubtitleAppearanceController owner;
    public final SubtitleOptionRow row;

    public SubtitleKeyListener(SubtitleAppearanceController owner, SubtitleOptionRow row, int i) {
        this.mode = i;
        this.owner = owner;
        this.row = row;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        if (this.mode != 0) {
            // DPAD center / enter
            if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) {
                return false;
            }
            // The release event is consumed too, so one press acts once.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                this.owner.expandSection(this.row);
            }
            return true;
        }
        // DPAD left / right
        if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
            return false;
        }
        // Acting only on ACTION_DOWN gives one step per press, and returning true also keeps left
        // and right from moving focus out of the row.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int direction = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : 1;
            this.owner.adjustValue(this.row, direction * 5);
        }
        return true;
    }
}
