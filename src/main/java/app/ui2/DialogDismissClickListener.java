/*
 * Handles a dialog button press by telling the FileBrowser the dialog is closing through
 * onDialogClosed, whatever button index arrives. Every kind value makes that same call.
 */
package app.ui2;

import android.content.DialogInterface;

import files.FileBrowser;

public final class DialogDismissClickListener
        implements DialogInterface.OnClickListener {
    public final FileBrowser callback; public final int kind;
    public DialogDismissClickListener(FileBrowser callback, int kind) {
        this.kind = kind; this.callback = callback;
    }
    @Override public final void onClick(DialogInterface dialog, int which) {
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
