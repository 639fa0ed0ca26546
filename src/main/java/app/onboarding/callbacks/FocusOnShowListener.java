package app.onboarding.callbacks;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

public final class FocusOnShowListener implements DialogInterface.OnShowListener {
    public final int kind;
    public final Button view;

    public FocusOnShowListener(Button button, int n) {
        this.kind = n;
        this.view = button;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        int n = this.kind;
        View view = this.view;
        switch (n) {
            default: {
                // Kinds above 7 or below 0 call requestFocus with no null check, so they need a
                // non-null button.
                view.requestFocus();
                return;
            }
            case 7: {
                if (view != null) {
                    view.requestFocus();
                }
                return;
            }
            case 6: {
                if (view != null) {
                    view.requestFocus();
                }
                return;
            }
            case 5: {
                if (view != null) {
                    view.requestFocus();
                }
                return;
            }
            case 4: {
                if (view != null) {
                    // Focusability is set first because requestFocus has no effect on a view that
                    // cannot take focus.
                    view.setFocusable(true);
                    view.setFocusableInTouchMode(true);
                    view.requestFocus();
                }
                return;
            }
            case 3: {
                if (view != null) {
                    view.requestFocus();
                }
                return;
            }
            case 2: {
                // Kind 2 also has no null check and needs a non-null button.
                view.requestFocus();
                return;
            }
            case 1: {
                if (view != null) {
                    view.requestFocus();
                }
                return;
            }
            case 0: 
        }
        if (view != null) {
            view.requestFocus();
        }
    }
}
