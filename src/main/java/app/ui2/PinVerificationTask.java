package app.ui2;

import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

/**
 * State of one PIN check dialog, handed with the check's result to app.core.DispatchTask kind 20:
 * the screen and dialog that must still be showing, the PIN field and confirm button, the shared
 * "processing" flag, and the callbacks for success and (optionally) failure.
 */
public final class PinVerificationTask {
    public final FragmentActivity activity;
    public final Dialog dialog;
    public final LifecycleOwner lifecycleOwner;
    public final boolean[] processing;
    public final BackupChoiceCallback successCallback;
    public final EditText pinInput;
    public final Button confirmButton;
    public final SourceEditCallback errorCallback;

    public PinVerificationTask(FragmentActivity activity, Dialog dialog, LifecycleOwner lifecycleOwner, boolean[] processing, BackupChoiceCallback successCallback, EditText pinInput, Button confirmButton, SourceEditCallback errorCallback) {
        this.activity = activity;
        this.dialog = dialog;
        this.lifecycleOwner = lifecycleOwner;
        this.processing = processing;
        this.successCallback = successCallback;
        this.pinInput = pinInput;
        this.confirmButton = confirmButton;
        this.errorCallback = errorCallback;
    }
}
