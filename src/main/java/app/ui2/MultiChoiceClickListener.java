/*
 * Dismisses the dialog, sets the first slot of a shared boolean array to true, and then calls
 * onCancelled when a callback was given. The one-element array lets the code that built this
 * listener read afterwards that the button was pressed.
 */
package app.ui2;

import android.content.DialogInterface;

public final class MultiChoiceClickListener
        implements DialogInterface.OnClickListener {
    public final int kind;
    public final boolean[] checked;
    public final CancelCallback callback;
    public MultiChoiceClickListener(boolean[] checked,
                             CancelCallback callback, int kind) {
        this.kind = kind; this.checked = checked;
        this.callback = callback;
    }
    @Override public final void onClick(DialogInterface dialog,
                                  int which) {
        switch (kind) {
            case 0 :
                dialog.dismiss();
                // checked must have at least one element, or this throws
                // ArrayIndexOutOfBoundsException.
                checked[0] = true;
                if (this.callback != null) {
                    this.callback.onCancelled();
                }

                break;
            default :
                dialog.dismiss();
                checked[0] = true;
                if (this.callback != null) {
                    this.callback.onCancelled();
                }

                break;
        }

    }
}
