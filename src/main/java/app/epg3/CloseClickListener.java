package app.epg3;

import android.app.Dialog;
import android.view.View;

/**
 * Close button of a dialog: a click dismisses the dialog it was built with. Kind 0 is the only
 * kind used (the "not available" popup's close button).
 */
public final class CloseClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public final int kind;

    public CloseClickListener(Dialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.dialog.dismiss();
                break;
            default:
                break;
        }
    }
}
