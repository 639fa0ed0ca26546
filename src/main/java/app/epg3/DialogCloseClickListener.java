/*
 * Click listener that dismisses the dialog it was built with. Every mode, from 0 through the
 * default branch, runs the same dismiss call, so the mode value does not change the outcome. The
 * clicked view is not used.
 */
package app.epg3;

import android.app.Dialog;
import android.view.View;

import com.albevo.wave_iptv.ContentMoreInfoActivity;

public final class DialogCloseClickListener implements View.OnClickListener {
    public final int mode;
    public final Dialog dialog;

    public DialogCloseClickListener(Dialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                Dialog dialog = this.dialog;
                int i = ContentMoreInfoActivity.REQUEST_CODE;
                dialog.dismiss();
                return;
            case 1:
                this.dialog.dismiss();
                return;
            case 2:
                this.dialog.dismiss();
                return;
            case 3:
                this.dialog.dismiss();
                return;
            default:
                this.dialog.dismiss();
                return;
        }
    }
}
