/*
 * Moves focus to the given view once the dialog is shown.
 */
package app.recording;

import android.content.DialogInterface;
import android.view.View;

public final class FocusOnShowListener implements DialogInterface.OnShowListener {
    private final int kind;
    private final View eventView;

    public FocusOnShowListener(View view, int kind) {
        this.kind = kind;
        this.eventView = view;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        switch (this.kind) {
            case 0:
                this.eventView.requestFocus();
                return;
            case 1:
                this.eventView.requestFocus();
                return;
            default:
                // Only this branch guards against null, so a null view needs a kind other than 0
                // or 1.
                if (this.eventView != null) {
                    this.eventView.requestFocus();
                }
        }
    }
}
