/*
 * Dismisses a dialog and then finishes the activity that owns it, as a Kotlin no-argument callback
 * that returns Unit. Every value of kind, including any outside 0 to 4, takes this same path.
 */
package app.callbacks2;

import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity;

import androidx.appcompat.app.AlertDialog;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DialogDismissAction implements Function0 {
    /**
     * Chooses a branch in invoke(); every branch does the same work, so any int is accepted.
     */
    public final int kind;
    public final AlertDialog dialog;
    public final CustomGroupManagementActivity activity;

    public DialogDismissAction(AlertDialog alertDialog2, CustomGroupManagementActivity customGroupManagementActivity, int i) {
        this.kind = i;
        this.dialog = alertDialog2;
        this.activity = customGroupManagementActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // A caller can pass any kind without changing the outcome.
        switch (this.kind) {
            case 0: {
                int i = CustomGroupManagementActivity.DEFAULT_FLAG;
                // Dismissing before finish() closes the dialog window while its activity is still
                // alive.
                this.dialog.dismiss();
                this.activity.finish();
                return Unit.INSTANCE;
            }
            case 1: {
                int i = CustomGroupManagementActivity.DEFAULT_FLAG;
                this.dialog.dismiss();
                this.activity.finish();
                return Unit.INSTANCE;
            }
            case 2:
                this.dialog.dismiss();
                this.activity.finish();
                return Unit.INSTANCE;
            case 3:
                this.dialog.dismiss();
                this.activity.finish();
                return Unit.INSTANCE;
            case 4:
                this.dialog.dismiss();
                this.activity.finish();
                return Unit.INSTANCE;
            default:
                this.dialog.dismiss();
                this.activity.finish();
                return Unit.INSTANCE;
        }
    }
}
