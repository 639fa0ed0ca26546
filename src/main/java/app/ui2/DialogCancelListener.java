/*
 * Cancel listener that forwards a dialog cancel to an optional CancelCallback. The callback is
 * skipped when the shared flag array already holds true, and every kind value follows this same
 * check.
 */
package app.ui2;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final int kind;
    /**
     * The array reference is shared with other code and only index 0 is read; a true value there
     * suppresses the callback.
     */
    public final boolean[] flags;
    public final CancelCallback callback;

    public DialogCancelListener(boolean[] flags, CancelCallback callback, int kind) {
        this.kind = kind;
        this.flags = flags;
        this.callback = callback;
    }

    @Override
    public void onCancel(DialogInterface dlg) {
        switch (this.kind) {
            case 0: {
                boolean[] f = this.flags;
                if (!f[0] && this.callback != null) {
                    this.callback.onCancelled();
                }
                return;
            }
        }
        boolean[] f2 = this.flags;
        if (!f2[0] && this.callback != null) {
            this.callback.onCancelled();
        }
    }
}
