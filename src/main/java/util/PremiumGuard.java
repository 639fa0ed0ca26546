package util;

import android.app.Activity;

import app.core.AppUtils;
import app.core.MenuCallback;

public final class PremiumGuard {
    private PremiumGuard() {
    }

    /** Shows the premium gate; onClosed runs when it is closed without going through. */
    public static void showPremiumGate(Activity activity, String label, Runnable onClosed) {
        AppUtils.showPremiumGate(activity, label, new MenuCallback() {
            @Override
            public void onActionComplete() {
            }

            @Override
            public void onCancel2() {
                onClosed.run();
            }
        });
    }
}
