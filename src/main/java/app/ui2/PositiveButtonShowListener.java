/*
 * Replaces the positive button's click handler once the dialog is shown. A press then goes to
 * GroupDialogClickListener instead of the default handler, which would close the dialog. That
 * listener receives the input, activity, id, lifecycle owner, shared flag array and both
 * callbacks.
 */
package app.ui2;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import app.callbacks2.GroupDialogClickListener;
import androidx.appcompat.app.AlertDialog;

/** onShow listener that wires the positive button of the input dialog. */
public final class PositiveButtonShowListener implements DialogInterface.OnShowListener {
    public final EditText input;
    public final FragmentActivity activity;
    public final long finalId;
    public final LifecycleOwner owner;
    public final boolean[] dismissedFlag;
    public final BackupChoiceCallback onCreate;
    public final SourceEditCallback onEdit;

    public PositiveButtonShowListener(EditText input, FragmentActivity activity, long finalId,
                               LifecycleOwner owner, boolean[] dismissedFlag,
                               BackupChoiceCallback onCreate, SourceEditCallback onEdit) {
        this.input = input;
        this.activity = activity;
        this.finalId = finalId;
        this.owner = owner;
        this.dismissedFlag = dismissedFlag;
        this.onCreate = onCreate;
        this.onEdit = onEdit;
    }

    @Override
    public void onShow(DialogInterface dlg) {
        final AlertDialog d = (AlertDialog) dlg;
        // An AlertDialog's buttons exist only after the dialog is shown, which is why the wiring
        // happens here in onShow.
        final Button positiveButton = d.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new GroupDialogClickListener(input, activity, positiveButton, finalId, d, owner, dismissedFlag, onCreate, onEdit));
    }
}
