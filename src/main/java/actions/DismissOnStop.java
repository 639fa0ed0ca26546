package actions;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import dialogs.AlertDialog2;

/**
 * Dismisses the dialog when the observed lifecycle stops. Both kind values dismiss in the same
 * way.
 */
public final class DismissOnStop implements DefaultLifecycleObserver {

	public final AlertDialog2 dialog;
	public final int kind;
	public DismissOnStop(AlertDialog2 dialog, int kind) {
	this.kind = kind;
	this.dialog = dialog;
	}

	@Override
	public final void onStop(LifecycleOwner lifecycleOwner) {
		switch (this.kind) {
            case 0:
            this.dialog.dismiss();
            return;
            default:
            this.dialog.dismiss();
               return;
		}
	}

}
