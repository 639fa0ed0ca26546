/*
 * Dialog show listener that moves focus to a TextInputEditText once the dialog appears, choosing
 * how by its id.
 */
package app.epg3;

import android.content.DialogInterface;

import app.callbacks2.FocusEditTextRunnable;
import com.google.android.material.textfield.TextInputEditText;
import com.albevo.wave_iptv.M3ULoadingActivity;

import java.util.regex.Pattern;

public final class EditTextShowListener implements DialogInterface.OnShowListener {
    public final int id;
    public final TextInputEditText editText;

    public EditTextShowListener(TextInputEditText textInputEditText, int i) {
        this.id = i;
        this.editText = textInputEditText;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialog) {
        // Id 0 requests focus at once, inside onShow. Any other id posts a FocusEditTextRunnable
        // (variant 3) to the field, so the focus step runs on a later turn of the UI thread.
        switch (this.id) {
            case 0:
                TextInputEditText v = this.editText;
                Pattern pattern = M3ULoadingActivity.HTTP_CODE_PATTERN;
                v.requestFocus();
                break;
            default:
                final TextInputEditText textInputEditText = this.editText;
                textInputEditText.post(new FocusEditTextRunnable(textInputEditText, 3));
                break;
        }
    }
}
