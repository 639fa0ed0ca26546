package com.google.firebase.crashlytics.internal.concurrency;

import app.ui2.CancelCallback;

/**
 * Merged small callbacks; {@code kind} picks the body. Kind 2 is the PIN verify dialog's cancel
 * handler: it runs the stored callback, as the PIN setup dialog's own cancel does. Other kinds
 * have no caller in the tree and do nothing.
 */
public final class DispatchCancelCallback implements CancelCallback {
    public final Object target;
    public final int kind;

    public DispatchCancelCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onCancelled() {
        switch (this.kind) {
            case 2: {
                Runnable callback = (Runnable) this.target;
                if (callback != null) {
                    callback.run();
                }
                return;
            }
            default:
                return;
        }
    }
}
