/*
 * One object serves three roles for the group management screen's PIN prompt: it handles the
 * result of a PIN check, a cancelled prompt, and window inset changes. Whenever the result or
 * cancel path closes the screen, it first clears the activity's pinDialogShown flag. The inset
 * role tracks keyboard visibility in the activity's imeVisible field. When the keyboard hides
 * while restoreKeyboard is set, it posts a task that refocuses keyboardTarget.
 */
package app.callbacks2;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity;
import com.albevo.wavetvplayer.R;

import app.core.PlaylistUtils;
import app.jalmevan.TaskRunner;
import app.ui2.CancelCallback;
import app.ui2.SourceEditCallback;

import lastSession.ActionCodes;

public final class GroupPinPromptCallbacks implements androidx.core.view.OnApplyWindowInsetsListener, CancelCallback, SourceEditCallback {
    /**
     * Shared by all three callbacks, which read and write its pinDialogShown, imeVisible,
     * restoreKeyboard and keyboardTarget fields directly.
     */
    public final CustomGroupManagementActivity activity;

    public GroupPinPromptCallbacks(CustomGroupManagementActivity customGroupManagementActivity) {
        this.activity = customGroupManagementActivity;
    }

    @Override // app.ui2.SourceEditCallback
    public final void onSourceEdit(int i, TaskRunner taskRunner, Button button, EditText editText) {
        int i2 = CustomGroupManagementActivity.DEFAULT_FLAG;
        // Only result 1 ends the prompt: it runs taskRunner, clears pinDialogShown and closes the
        // screen. Every other result leaves the screen open with the submit button enabled so the
        // PIN can be entered again.
        int e = ActionCodes.ordinal(i);
        CustomGroupManagementActivity customGroupManagementActivity = this.activity;
        if (e == 1) {
            PlaylistUtils.makeWaveToast(customGroupManagementActivity, customGroupManagementActivity.getString(R.string.error_pin_not_configured), 1).show();
            taskRunner.run();
            customGroupManagementActivity.pinDialogShown = false;
            customGroupManagementActivity.finish();
            return;
        }
        // Code 2 gets the inactive-PIN message, code 3 the incorrect-PIN handling, and any other
        // code, including 0, the generic message.
        if (e == 2) {
            PlaylistUtils.makeWaveToast(customGroupManagementActivity, customGroupManagementActivity.getString(R.string.error_pin_inactive), 1).show();
            button.setEnabled(true);
        } else if (e != 3) {
            PlaylistUtils.makeWaveToast(customGroupManagementActivity, customGroupManagementActivity.getString(R.string.error_pin_generic), 1).show();
            button.setEnabled(true);
        } else {
            // Only the incorrect-PIN case also sets an inline error on the input field, on top of
            // the toast.
            editText.setError(customGroupManagementActivity.getString(R.string.error_pin_incorrect));
            PlaylistUtils.makeWaveToast(customGroupManagementActivity, customGroupManagementActivity.getString(R.string.error_pin_incorrect), 0).show();
            button.setEnabled(true);
        }
    }

    @Override // app.ui2.CancelCallback
    public final void onCancelled() {
        CustomGroupManagementActivity customGroupManagementActivity = this.activity;
        // Cancelling always closes the screen with the same flag cleanup as result 1, but runs no
        // task.
        customGroupManagementActivity.pinDialogShown = false;
        customGroupManagementActivity.finish();
    }

    @Override
    public final androidx.core.view.WindowInsetsCompat onApplyWindowInsets(View view, androidx.core.view.WindowInsetsCompat windowInsetsCompat) {
        int i = CustomGroupManagementActivity.DEFAULT_FLAG;
        // 8 is the IME inset type: restore focus once the keyboard has closed
        boolean o = windowInsetsCompat.isVisible(8);
        CustomGroupManagementActivity customGroupManagementActivity = this.activity;
        // Acts only on a change from visible to hidden. Because imeVisible holds the previous
        // state, a second hide event with no show in between does nothing.
        if (customGroupManagementActivity.imeVisible && !o) {
            boolean z = customGroupManagementActivity.restoreKeyboard;
            if (z) {
                View view2 = customGroupManagementActivity.keyboardTarget;
                // restoreKeyboard is cleared before posting, so one keyboard close triggers at
                // most one refocus, even when keyboardTarget is null.
                customGroupManagementActivity.restoreKeyboard = false;
                if (view2 != null) {
                    // Posting to the view's queue defers the focus request until after the current
                    // insets dispatch.
                    view2.post(new ViewFocusTask(customGroupManagementActivity, view2));
                }
            }
        }
        customGroupManagementActivity.imeVisible = o;
        // Passes the insets on unchanged.
        return windowInsetsCompat;
    }
}
