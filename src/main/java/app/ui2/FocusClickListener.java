package app.ui2;

import android.view.View;
import android.widget.EditText;

import com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment;

/**
 * Click on the layout around one of the dialog's text fields: focus moves into that field, the
 * same way a click on the field itself does. Kind 0 is the URL field and kind 1 the label field;
 * both act alike.
 */
public final class FocusClickListener implements View.OnClickListener {
    public final EditEpgSourceDialogFragment fragment;
    public final EditText field;
    public final int kind;

    public FocusClickListener(EditEpgSourceDialogFragment fragment, EditText field, int kind) {
        this.fragment = fragment;
        this.field = field;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (!field.isFocused()) field.requestFocus();
        fragment.focusInputDelayed(field);
    }
}
