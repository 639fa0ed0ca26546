/*
 * Lifecycle observer that dismisses its AlertDialog when the observed owner reaches the stopped
 * state, so the dialog does not stay up past the screen's visible period.
 */
package actions;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.appcompat.app.AlertDialog;


public final class DismissOnStop implements DefaultLifecycleObserver {

	public final AlertDialog dialog;
	public final int kind;
	public DismissOnStop(AlertDialog dialog, int kind) {
	this.kind = kind;
	this.dialog = dialog;
	}

	@Override
	public final void onStop(LifecycleOwner lifecycleOwner) {
		// Every kind value, 0 or any other, ends in the same dismiss call.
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
