/*
 * Toggles the shared DownloadState.running flag on each click and shows the new value on the check
 * box; both branches of the mode switch do the same thing.
 */
package app.epg3;

import android.view.View;
import android.widget.CheckBox;

public final class CheckBoxToggleListener implements View.OnClickListener {
    public final int mode;
    public final DownloadState state;
    public final CheckBox checkBox;

    public CheckBoxToggleListener(DownloadState downloadState, CheckBox checkBox, int i) {
        this.mode = i;
        this.state = downloadState;
        this.checkBox = checkBox;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                // The compound XOR flips the flag and yields the value after the flip, so false
                // becomes true and the box is checked.
                boolean nowChecked = this.state.running ^= true;
                this.checkBox.setChecked(nowChecked);
                break;
            default:
                boolean nowChecked2 = this.state.running ^= true;
                this.checkBox.setChecked(nowChecked2);
                break;
        }
    }
}
