/*
 * Reports a cancelled dialog to the FileBrowser by calling its onDialogClosed. Every kind value
 * leads to that same call, so cancelling ends the dialog flow the same way
 * DialogDismissClickListener does for a button press.
 */
package app.ui2;

import android.content.DialogInterface;

import files.FileBrowser;

public final class CancelListener implements DialogInterface.OnCancelListener {
    public final FileBrowser callback; public final int kind;
    public CancelListener(FileBrowser callback, int kind) {
        this.kind = kind; this.callback = callback;
    }
    @Override public final void onCancel(DialogInterface dialog) {
        switch (kind) {
            case 0 :
                callback.onDialogClosed();
                break;
            default :
                callback.onDialogClosed();
                break;
        }

    }
}
