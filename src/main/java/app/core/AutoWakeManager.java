package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import nortador.ActionReceiver;

/**
 * Auto start on device wake: while the "auto_start_on_device_wake" preference is on and the app may
 * draw overlays, a receiver watches screen-on and dream-stop broadcasts. The receiver, the pending
 * wake task and the overlay are shared state guarded by lock.
 */
public final class AutoWakeManager {
    public static final Object lock = new Object();
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static Runnable pendingCallback;
    public static BroadcastReceiver receiver;
    public static Context appContext;
    public static WindowManager windowManager;
    public static View overlayView;

    private AutoWakeManager() {
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
    }

    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
    }

    /**
     * Stores the choice, ends any pending permission request and registers or removes the receiver.
     */
    public static void setAutoStart(Context context, boolean enabled) {
        getPrefs(context).edit()
                .putBoolean("auto_start_on_device_wake", enabled)
                .putBoolean("auto_start_on_device_wake_permission_pending", false)
                .apply();
        refresh(context);
    }

    public static void syncState(Context context) {
        refresh(context);
    }

    /**
     * The receiver is registered once, on the application context, only while the preference is on
     * and the overlay permission is granted; otherwise it is removed with any pending wake task.
     */
    public static void refresh(Context context) {
        Context app = context.getApplicationContext();
        boolean enabled = getPrefs(app).getBoolean("auto_start_on_device_wake", false) && canDrawOverlays(app);
        synchronized (lock) {
            if (enabled) {
                if (receiver == null) {
                    ActionReceiver wakeReceiver = new ActionReceiver(1);
                    IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
                    filter.addAction(Intent.ACTION_DREAMING_STOPPED);
                    if (Build.VERSION.SDK_INT >= 33) {
                        app.registerReceiver(wakeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        app.registerReceiver(wakeReceiver, filter);
                    }
                    receiver = wakeReceiver;
                    appContext = app;
                }
                return;
            }
            BroadcastReceiver registered = receiver;
            Context registeredContext = appContext;
            receiver = null;
            appContext = null;
            if (pendingCallback != null) {
                handler.removeCallbacks(pendingCallback);
                pendingCallback = null;
            }
            if (registered != null && registeredContext != null) {
                try {
                    registeredContext.unregisterReceiver(registered);
                } catch (IllegalArgumentException ignored) {
                    // not registered
                }
            }
        }
    }
}
