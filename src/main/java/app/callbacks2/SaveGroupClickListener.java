/*
 * Handles the save button of the group-name dialog. Without an authenticated session it passes two
 * callbacks to the activity's runWhenAuthenticated and saves nothing. With a session it trims the
 * typed name and shows a required-name error if the result is empty. Otherwise it disables the
 * button and launches GroupSaveCoroutine on the activity's lifecycle scope. That coroutine
 * receives the dialog, views, original group name, both ids, the trimmed name and the replace
 * flag.
 */
package app.callbacks2;

import android.text.Editable;
import android.view.View;
import android.widget.Button;

import androidx.lifecycle.LifecycleOwnerKt;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity;
import com.albevo.wavetvplayer.R;

import androidx.appcompat.app.AlertDialog;
import kotlin.text.StringsKt;
import coroutines.CoroutineLauncher;

public final class SaveGroupClickListener implements View.OnClickListener {
    public final boolean replaceExisting;
    public final Button saveButton;
    public final TextInputEditText inputField;
    public final AlertDialog dialog;
    public final TextInputLayout inputLayout;
    public final CustomGroupManagementActivity activity;
    public final String groupName;
    public final long firstId;
    public final long secondId;

    public SaveGroupClickListener(CustomGroupManagementActivity customGroupManagementActivity, TextInputLayout textInputLayout, TextInputEditText textInputEditText, Button button, AlertDialog dialog, String groupName, long firstId, long secondId, boolean replaceExisting) {
        this.activity = customGroupManagementActivity;
        this.inputLayout = textInputLayout;
        this.inputField = textInputEditText;
        this.saveButton = button;
        this.dialog = dialog;
        this.groupName = groupName;
        this.firstId = firstId;
        this.secondId = secondId;
        this.replaceExisting = replaceExisting;
    }

    @Override
    public final void onClick(View view) {
        int i = CustomGroupManagementActivity.DEFAULT_FLAG;
        CustomGroupManagementActivity customGroupManagementActivity = this.activity;
        // Without a signed-in session, nothing is saved. The second callback dismisses the dialog and finishes
        // the activity.
        if (!customGroupManagementActivity.isAuthenticated()) {
            AlertDialog alertDialog2 = this.dialog;
            customGroupManagementActivity.runWhenAuthenticated(new ClickAction(this.saveButton, 1), new DialogDismissAction(alertDialog2, customGroupManagementActivity, 1));
            return;
        }
        TextInputLayout textInputLayout = this.inputLayout;
        // Clears any earlier error so that a message from the last attempt does not stay on
        // screen.
        textInputLayout.setError(null);
        Editable text = this.inputField.getText();
        // A null Editable becomes an empty string. Input such as "   " trims to "", so a name made
        // only of spaces counts as missing.
        String trimmed = text != null ? StringsKt.trim((CharSequence) text.toString()).toString() : null;
        String obj = trimmed == null ? "" : trimmed;
        String str = this.groupName;
        long j = this.firstId;
        long j2 = this.secondId;
        // On an empty name the dialog stays open, the error is shown and focus returns to the
        // field so the user can retype.
        if (obj.length() == 0) {
            TextInputEditText textInputEditText = this.inputField;
            textInputLayout.setError(customGroupManagementActivity.getString(R.string.custom_groups_toast_name_required));
            textInputEditText.requestFocus();
            return;
        }
        Button button = this.saveButton;
        // Disabled before the launch, so repeated taps cannot start a second save while one is
        // running.
        button.setEnabled(false);
        // Using lifecycleScope ties the save job to the activity, so the job is cancelled if the
        // activity is destroyed.
        CoroutineLauncher.launch(LifecycleOwnerKt.getLifecycleScope(customGroupManagementActivity), null, new GroupSaveCoroutine(customGroupManagementActivity, str, this.dialog, textInputLayout, this.inputField, button, j, j2, obj, this.replaceExisting, null), 3);
    }
}
