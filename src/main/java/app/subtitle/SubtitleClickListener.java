/*
 * Routes a click on an option row to the dialog controller. Mode 0 raises the row's value by 5,
 * and any other mode calls expandSection for the row.
 */
package app.subtitle;

import android.view.View;

public final class SubtitleClickListener implements View.OnClickListener {
    public final int mode;
    public final SubtitleAppearanceController owner;
    public final SubtitleOptionRow row;

    public SubtitleClickListener(SubtitleAppearanceController owner, SubtitleOptionRow row, int i) {
        this.mode = i;
        this.owner = owner;
        this.row = row;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        if (this.mode != 0) {
            this.owner.expandSection(this.row);
        } else {
            this.owner.adjustValue(this.row, 5);
        }
    }
}
