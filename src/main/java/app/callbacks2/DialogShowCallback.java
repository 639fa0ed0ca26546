/*
 * Runs once the group-name dialog has been shown and takes that AlertDialog as its only argument.
 * It swaps the positive button's click handling for a SaveGroupClickListener. Because of that
 * swap, the dialog stays open when validation fails and does not close on its own. The text field,
 * error layout, group name, both ids and the replace flag are stored in the constructor and passed
 * on unchanged. The last step posts a runnable that focuses the input field.
 */
package app.callbacks2;

import android.widget.Button;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity;

import androidx.appcompat.app.AlertDialog;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class DialogShowCallback implements Function1 {
    public final TextInputEditText inputField;
    public final CustomGroupManagementActivity activity;
    public final TextInputLayout inputLayout;
    public final String groupName;
    public final long firstId;
    public final long secondId;
    public final boolean replaceExisting;

    public DialogShowCallback(TextInputEditText textInputEditText, CustomGroupManagementActivity customGroupManagementActivity, TextInputLayout textInputLayout, String groupName, long firstId, long secondId, boolean replaceExisting) {
        this.inputField = textInputEditText;
        this.activity = customGroupManagementActivity;
        this.inputLayout = textInputLayout;
        this.groupName = groupName;
        this.firstId = firstId;
        this.secondId = secondId;
        this.replaceExisting = replaceExisting;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        TextInputEditText textInputEditText = this.inputField;
        CustomGroupManagementActivity customGroupManagementActivity = this.activity;
        TextInputLayout textInputLayout = this.inputLayout;
        String str = this.groupName;
        // The argument must be an AlertDialog, or this cast throws ClassCastException.
        AlertDialog dialog = (AlertDialog) obj;
        int i = CustomGroupManagementActivity.DEFAULT_FLAG;
        // -1 is the positive button
        Button button = dialog.getButton(-1);
        // The dialog must already be shown with a positive button, because getButton returns null
        // otherwise and this call would throw.
        button.setOnClickListener(new SaveGroupClickListener(customGroupManagementActivity, textInputLayout, textInputEditText, button, dialog, str, this.firstId, this.secondId, this.replaceExisting));
        // Posting defers the focus request until the field has been laid out.
        textInputEditText.post(new FocusEditTextRunnable(textInputEditText, 1));
        return Unit.INSTANCE;
    }
}
