/*
 * Click listener that records a choice in two shared one-element boolean arrays and then dismisses
 * the dialog. Every mode sets the first flag to true. Mode 0 sets the second flag to false, and
 * any other mode sets it to true. The creator reads the arrays to learn that a choice was made and
 * which one.
 */
package app.epg3;

import android.view.View;
import androidx.appcompat.app.AlertDialog;


public final class FlagSetClickListener implements View.OnClickListener {
    public final int mode;
    public final boolean[] flagsA;
    public final boolean[] flagsB;
    public final AlertDialog dialog;

    public FlagSetClickListener(boolean[] flagsA, boolean[] flagsB, AlertDialog dialog, int mode) {
        this.mode = mode;
        this.flagsA = flagsA;
        this.flagsB = flagsB;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                // flagsA[0] marks that a button was pressed; flagsB[0] tells the two outcomes
                // apart.
                flagsA[0] = true;
                flagsB[0] = false;
                // Flags are written before dismissal, so anything triggered by the dismiss already
                // sees them.
                dialog.dismiss();
                return;
            case 1:
                flagsA[0] = true;
                flagsB[0] = true;
                dialog.dismiss();
                return;
            default:
                flagsA[0] = true;
                flagsB[0] = true;
                dialog.dismiss();
                return;
        }
    }
}
