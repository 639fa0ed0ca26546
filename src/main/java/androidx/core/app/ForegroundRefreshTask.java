package androidx.core.app;

import android.app.Activity;

import com.albevo.wave_iptv.MyApplication;

/**
 * A posted task whose kind picks the work: 1 (AppActivityCallbacks, the deferred foreground hooks)
 * asks the application for its debounced integration session refresh when the app returns to the
 * foreground.
 */
public final class ForegroundRefreshTask implements Runnable {
    public final Object a;
    public final int kind;

    public ForegroundRefreshTask(Object a, int kind) {
        this.a = a;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                MyApplication.runRequestIntegrationSessionRefresh((MyApplication) ((Activity) a).getApplication());
                return;
            default:
                throw new IllegalStateException("Unknown task kind " + kind);
        }
    }
}
