package app.ui2;

import androidx.lifecycle.LifecycleOwner;
import androidx.appcompat.app.AlertDialog;


/** Dismisses the dialog on its owner's lifecycle events; {@link #f} also sets the dismissed flag. */
public final class LifecycleDialogDismisser implements androidx.lifecycle.DefaultLifecycleObserver {
    public final boolean[] dismissedFlag;
    public final AlertDialog dialog;

    public LifecycleDialogDismisser(boolean[] dismissedFlag, AlertDialog dialog) {
        this.dismissedFlag = dismissedFlag;
        this.dialog = dialog;
    }

    @Override
    public void onStop(LifecycleOwner o) {
        this.dismissedFlag[0] = true;
        this.dialog.dismiss();
    }

    /**
     * On destroy the dialog is only dismissed; the flag stays as it was.
     */
    @Override
    public void onDestroy(LifecycleOwner o) {
        this.dialog.dismiss();
    }
}
