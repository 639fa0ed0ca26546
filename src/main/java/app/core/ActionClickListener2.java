/*
 * Turns a click into one dismissal plus a cancel callback, both chosen by the action code fixed at
 * construction. Codes 1 and 2 dismiss the premium dialog; every other code dismisses the overlay.
 * The owner's onCancel2 runs after the dismissal in each case.
 */
package app.core;

import android.view.View;

public final class ActionClickListener2 implements View.OnClickListener {
    public final int clickAction;
    public final MenuCallback owner;

    public ActionClickListener2(MenuCallback cb, int action) {
        this.clickAction = action;
        this.owner = cb;
    }

    @Override
    public final void onClick(View view) {
        switch (clickAction) {
            case 0:
                AppUtils.dismissOverlay();
                owner.onCancel2();
                return;
            case 1:
                AppUtils.dismissPremiumDialog();
                owner.onCancel2();
                return;
            case 2:
                AppUtils.dismissPremiumDialog();
                owner.onCancel2();
                return;
            // Covers code 0's behaviour for any unknown code, including negative values.
            default:
                AppUtils.dismissOverlay();
                owner.onCancel2();
                return;
        }
    }
}
