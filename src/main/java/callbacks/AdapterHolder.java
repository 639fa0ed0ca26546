package callbacks;

import android.app.Activity;

import app.core.MenuCallback;

/**
 * Premium-gate callback of the server URL screen: runs {@code open} once the gate lets the
 * action through and {@code cancel} when it is dismissed.
 */
public final class AdapterHolder implements MenuCallback {
    public final Activity activity;
    public final Runnable open;
    public final Runnable cancel;

    public AdapterHolder(Activity activity, Runnable open, Runnable cancel) {
        this.activity = activity;
        this.open = open;
        this.cancel = cancel;
    }

    @Override
    public void onActionComplete() {
        this.open.run();
    }

    @Override
    public void onCancel2() {
        this.cancel.run();
    }
}
