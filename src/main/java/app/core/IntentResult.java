/*
 * Pairs an Intent with a flag telling whether it was handled; both fields are fixed.
 */
package app.core;

import android.content.Intent;

public final class IntentResult {
    public final Intent intent;
    public final boolean handled;

    public IntentResult(Intent intent, boolean handled) {
        this.intent = intent;
        this.handled = handled;
    }
}
