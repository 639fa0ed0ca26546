package app.clicks;

import android.content.DialogInterface;

/**
 * Multi-choice listener of the import dialogs (kind 1: Simkl, kind 2: PrivaVia) and of the name-rule
 * preset options dialog (kind 0). Each keeps the user's ticks in the checked array that the dialog
 * was built with, which its confirm or start button reads later.
 */
public final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final boolean[] checkedItems;
    public final int kind;

    public MultiChoiceListener(boolean[] checkedItems, int kind) {
        this.checkedItems = checkedItems;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
        switch (this.kind) {
            case 0:
            case 1:
            case 2:
                // Rows outside the array are ignored.
                if (which >= 0 && which < this.checkedItems.length) {
                    this.checkedItems[which] = isChecked;
                }
                return;
            default:
                return;
        }
    }
}
