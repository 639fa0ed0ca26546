/*
 * Handles the positive button of two dialogs, chosen by the constructor used: saving a custom
 * group (mode 0) and checking a parental PIN (mode 1). Both constructors store their arguments in
 * shared Object and KeyEvent.Callback fields, and onClick casts them back according to mode. Each
 * path first validates its trimmed text input. It then disables the button and hands the work off:
 * the group save to GroupDialogSaveCoroutine on the activity's lifecycle scope, the PIN check to a
 * DispatchTask on ParentalLockManager's executor.
 */
package app.callbacks2;

import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity;
import com.albevo.wavetvplayer.R;

import account.ParentalLockManager;
import app.ui2.BackupChoiceCallback;
import app.ui2.PinVerificationTask;
import app.ui2.SourceEditCallback;
import app.ui.DispatchTask;
import coroutines.CoroutineLauncher;
import androidx.appcompat.app.AlertDialog;
import kotlin.text.StringsKt;

/**
 * Positive-button click listeners for custom-groups modal dialogs.
 *
 * mode 0 — save group dialog: validates the name input and launches a coroutine to save the group.
 * mode 1 — verify-PIN dialog: reads the entered PIN and launches PIN verification.
 */
public final class GroupDialogClickListener implements View.OnClickListener {
    /**
     * These four slots change meaning with mode. In mode 0 they hold the type, text field,
     * existing group and scope group. In mode 1 they hold the backup callback, lifecycle owner,
     * source callback and success flags. A new mode must keep constructor order and onClick casts
     * matching.
     */
    public final Object payload;
    public final Object input;
    public final Object data;
    public final Object extra;
    /**
     * Activities and Views both implement KeyEvent.Callback. This slot holds the activity in mode
     * 0 and the PIN EditText in mode 1.
     */
    public final KeyEvent.Callback first;
    public final KeyEvent.Callback second;
    public final AlertDialog dialog;
    public final long groupId;
    public final Button button;
    public final int mode;

    // Constructor for mode 0 — save group dialog
    public GroupDialogClickListener(CustomGroupManagementActivity activity, TextInputLayout inputLayout, TextInputEditText inputField,
            RadioGroup scopeGroup, Button saveButton, AlertDialog dialog,
            String type, GroupEntity existing, long groupId) {
        // The mode is fixed by which constructor runs, not passed in.
        this.mode = 0;
        this.first = activity;
        this.second = inputLayout;
        this.input = inputField;
        this.extra = scopeGroup;
        this.button = saveButton;
        this.dialog = dialog;
        this.payload = type;
        this.data = existing;
        this.groupId = groupId;
    }

    // Constructor for mode 1 — verify-PIN positive button
    public GroupDialogClickListener(EditText pinInput, FragmentActivity activity, Button confirmButton, long groupId, AlertDialog dialog, androidx.lifecycle.LifecycleOwner lifecycleOwner, boolean[] flagSuccess, BackupChoiceCallback callback, SourceEditCallback sourceOp) {
        // In this mode, input holds the lifecycle owner and extra holds the shared boolean array.
        this.mode = 1;
        this.first = pinInput;
        this.second = activity;
        this.button = confirmButton;
        this.groupId = groupId;
        this.dialog = dialog;
        this.input = lifecycleOwner;
        this.extra = flagSuccess;
        this.payload = callback;
        this.data = sourceOp;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                CustomGroupManagementActivity activity = (CustomGroupManagementActivity) first;
                TextInputLayout inputLayout = (TextInputLayout) second;
                TextInputEditText inputField = (TextInputEditText) input;
                RadioGroup scopeGroup = (RadioGroup) extra;
                String type = (String) payload;
                GroupEntity existing = (GroupEntity) data;
                int i = CustomGroupManagementActivity.DEFAULT_FLAG;

                // Without access, nothing is validated or saved; runWhenAuthenticated gets actions built
                // on the save button and this dialog.
                if (!activity.isAuthenticated()) {
                    activity.runWhenAuthenticated(new ClickAction(button, 0), new DialogDismissAction(dialog, activity, 0));
                    return;
                }
                // Clears an earlier error, so a retry with a valid name removes the message.
                inputLayout.setError(null);
                Editable textValue = inputField.getText();
                String text;
                // A null Editable gives an empty name; otherwise surrounding whitespace is
                // trimmed, so "  Kids " becomes "Kids" and "   " becomes "", which the check below
                // rejects.
                if (textValue == null || (text = textValue.toString()) == null) {
                    text = null;
                } else {
                    text = StringsKt.trim(text).toString();
                }
                String name = (text != null) ? text : "";
                if (name.length() == 0) {
                    // On an empty name the dialog stays open with the save button still enabled,
                    // so the user can correct and retry.
                    inputLayout.setError(activity.getString(R.string.custom_groups_toast_name_required));
                    inputField.requestFocus();
                    return;
                }
                // The scope is read at click time, with the same rule as the first dialog: only
                // the current-scope button means false.
                boolean allPlaylists = scopeGroup.getCheckedRadioButtonId() != R.id.rbDialogScopeCurrent;
                // Disabling before launch keeps a second tap from starting another save while the
                // first one is still running.
                button.setEnabled(false);
                // The coroutine gets everything it needs to finish the save, including the dialog,
                // field, layout, button, existing group and groupId, all tied to the activity's
                // lifecycle scope.
                CoroutineLauncher.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(activity), null, new GroupDialogSaveCoroutine(activity, type, dialog, inputLayout, inputField, button, existing, groupId, name, allPlaylists, null), 3);
                return;
            }
            default: {
                EditText pinInput = (EditText) first;
                FragmentActivity activity = (FragmentActivity) second;
                androidx.lifecycle.LifecycleOwner lifecycleOwner = (androidx.lifecycle.LifecycleOwner) input;
                boolean[] flagSuccess = (boolean[]) extra;
                BackupChoiceCallback callback = (BackupChoiceCallback) payload;
                SourceEditCallback sourceOp = (SourceEditCallback) data;
                // Null text gives an empty PIN; otherwise the trimmed text helper reads the field.
                String enteredPin = pinInput.getText() != null ? kotlin.collections.unsigned.CommonHelpers.trimmedText(pinInput) : "";
                // An empty PIN shows an error on the field and returns before the button is
                // disabled, so the dialog stays usable.
                if (enteredPin.isEmpty()) {
                    pinInput.setError(activity.getString(R.string.error_pin_required));
                    return;
                }
                button.setEnabled(false);
                ParentalLockManager pm = ParentalLockManager.getInstance(activity);
                PinVerificationTask pinCallback = new PinVerificationTask(activity, dialog, lifecycleOwner, flagSuccess, callback, pinInput, button, sourceOp);
                // Verification runs on the lock manager's executor rather than inside the click.
                // PinVerificationTask holds the dialog, button and callbacks needed to report the
                // result.
                pm.executor.execute(new DispatchTask(pm, groupId, enteredPin, pinCallback, 22));
                return;
            }
        }
    }
}
