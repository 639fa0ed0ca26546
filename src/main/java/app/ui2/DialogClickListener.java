/*
 * Click handler for the EPG source edit dialog: mode 0 focuses the clicked view and then hands it
 * to focusInputDelayed, while any other mode dismisses the dialog.
 */
package app.ui2;

import android.view.View;

import com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment;

/** Focus-and-edit (0) and dismiss (other) click handling. */
public final class DialogClickListener implements View.OnClickListener {
    public final int mode;
    public final EditEpgSourceDialogFragment frag;
    public DialogClickListener(EditEpgSourceDialogFragment frag, int mode) { this.frag = frag; this.mode = mode; }
    @Override public final void onClick(View v) {
        switch (mode) {
            case 0:
                // Focus is requested only when missing, so an already focused field is left as it
                // is.
                if (!v.isFocused()) v.requestFocus();
                frag.focusInputDelayed(v); break;
            default: frag.dismiss(); break;
        }
    }
}
