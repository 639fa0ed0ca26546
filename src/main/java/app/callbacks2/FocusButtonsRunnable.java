/*
 * Moves keyboard focus between two buttons after a short delay, with the behavior chosen by
 * caseIndex. Case 0 focuses the primary button and schedules case 1 after 100 ms. Case 1 puts
 * focus back on the primary button only if neither button kept it. Cases 2, 3 and the default
 * focus the primary button if it is visible, otherwise the secondary one, and then schedule a
 * FocusRequester 100 ms later. Case 2 does this only while AppUtils.overlayShown is set.
 */
package app.callbacks2;

import android.widget.Button;

import app.callbacks.FocusRequester;
import app.core.AppUtils;

public final class FocusButtonsRunnable implements Runnable {
    public final Button secondaryButton;
    public final Button primaryButton;
    /**
     * Case selector for run(). Values other than 0 to 3 fall to the default branch.
     */
    public final int caseIndex;

    public FocusButtonsRunnable(Button button, Button button2, int i) {
        this.caseIndex = i;
        this.primaryButton = button;
        this.secondaryButton = button2;
    }

    @Override
    public final void run() {
        Button button = this.primaryButton;
        Button button2 = this.secondaryButton;
        switch (this.caseIndex) {
            case 0:
                button.requestFocus();
                // Queues a second check, because focus can move again after the first request.
                button.postDelayed(new FocusButtonsRunnable(button, button2, 1), 100L);
                return;
            case 1:
                // Fall back to the primary button if neither button kept focus.
                if (!button.hasFocus() && !button2.hasFocus()) {
                    button.requestFocus();
                }
                return;
            case 2:
                // When the overlay flag is false, this case does nothing.
                if (AppUtils.overlayShown) {
                    // A visibility of 0 is View.VISIBLE. If neither button is visible, no focus
                    // request is made.
                    if (button.getVisibility() == 0) {
                        button.requestFocus();
                        button.postDelayed(new FocusRequester(button, 7), 100L);
                    } else if (button2.getVisibility() == 0) {
                        button2.requestFocus();
                        button2.postDelayed(new FocusRequester(button2, 8), 100L);
                    }
                }
                return;
            case 3:
                if (button.getVisibility() == 0) {
                    button.requestFocus();
                    button.postDelayed(new FocusRequester(button, 9), 100L);
                } else if (button2.getVisibility() == 0) {
                    button2.requestFocus();
                    button2.postDelayed(new FocusRequester(button2, 10), 100L);
                }
                return;
            default:
                if (button.getVisibility() == 0) {
                    button.requestFocus();
                    button.postDelayed(new FocusRequester(button, 5), 100L);
                } else if (button2.getVisibility() == 0) {
                    button2.requestFocus();
                    button2.postDelayed(new FocusRequester(button2, 6), 100L);
                }
                return;
        }
    }
}
