/*
 * Restarts the app process, throttled to one restart per 2.5 s window, and tracks a
 * restart-required flag both in memory and in preferences. restartApp launches a restore activity
 * in a new task and passes it the current pid; if that launch fails, it starts the splash task
 * instead and kills the process. markRestartRequired sets both flags and clears the throttle so
 * the next restartApp call goes ahead. isRestartRequired checks memory first, then preferences.
 * scheduleRestart posts a restart on the main thread after 350 ms.
 */
package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;

import com.albevo.wave_iptv.SplashActivity;
import com.albevo.wave_iptv.utils.RestoreRestartActivity;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public abstract class RestartHelper {

    // lastRestartTime empêche les relances à moins de 2,5 s d'intervalle.
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final AtomicBoolean restartRequired = new AtomicBoolean(false);
    /**
     * Holds the elapsedRealtime of the last accepted restart; 0 means none yet.
     */
    public static final AtomicLong lastRestartTime = new AtomicLong(0L);

    public static void restartApp(Context context, boolean protéger) {
        final long now = SystemClock.elapsedRealtime();
        long lastRestart;
        // Compare-and-set loop, so concurrent callers inside the window cannot both claim the
        // restart. With the last restart at 10000 ms, a call at 12000 returns (2000 < 2500), while
        // a call at 13000 proceeds.
        do {
            lastRestart = lastRestartTime.get();
            if (lastRestart > 0 && now - lastRestart < 2500) {
                return;
            }
        } while (!lastRestartTime.compareAndSet(lastRestart, now));

        // Lance l'activité de redémarrage dans une nouvelle tâche.
        Intent restoreIntent = new Intent(context, RestoreRestartActivity.class)
                .putExtra("main_process_pid", Process.myPid())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_NO_ANIMATION);

        try {
            context.startActivity(restoreIntent);
            // With protéger set, a second attempt runs about 7.35 s later through scheduleRestart.
            // It passes false, so it does not chain further, and it clears the 2.5 s throttle.
            if (protéger) {
                mainHandler.postDelayed(() -> scheduleRestart(context), 7000);
            }
        } catch (RuntimeException startException) {
            // Si le démarrage de l'activité échoue, tente la tâche de redémarrage de repli.
            try {
                android.content.Intent fallback = Intent.makeRestartActivityTask(new ComponentName(context, SplashActivity.class));
                context.startActivity(fallback);
            } catch (RuntimeException fallbackStartException) {
                // Ignoré : le processus est tué ci-dessous dans tous les cas.
            } finally {
                // The process is killed only on this failure path; the success path does not kill
                // it here.
                Process.killProcess(Process.myPid());
            }
        }
    }

    public static boolean isRestartRequired(Context context) {
        if (restartRequired.get()) return true;
        try {
            // The persisted flag outlives the in-memory one across a process restart. Any runtime
            // failure while reading counts as false.
            return context.getApplicationContext().getSharedPreferences("restore_restart_state", Context.MODE_PRIVATE).getBoolean("restart_required", false);
        } catch (RuntimeException flagReadException) {
            return false;
        }
    }

    public static void markRestartRequired(Context context) {
        restartRequired.set(true);
        try {
            // Rend la relance immédiatement exécutable.
            lastRestartTime.set(0L);
            context.getApplicationContext()
                    .getSharedPreferences("restore_restart_state", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("restart_required", true)
                    .putBoolean("recording_reschedule_required", true)
                    .commit();
        } catch (RuntimeException ignored) {
        }
    }

    public static void scheduleRestart(Context context) {
        Context applicationContext = context.getApplicationContext();
        mainHandler.postDelayed(() -> {
            restartApp(applicationContext, false);
        }, 350);
    }
}
