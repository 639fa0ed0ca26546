/*
 * Turns broadcasts into work on the main thread, in one of two roles chosen by mode. In role 0 it
 * reads a label, a delivery mode and a duration from the intent, then posts either a timed window
 * task or a direct action task to Config.mainHandler. In any other role it answers screen-on and
 * dreaming-stopped broadcasts by scheduling one AutoWakeManager task 700 ms later, replacing any
 * task still waiting.
 */
package nortador;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.AutoWakeManager;
import app.epg3.DeferredTargetRunnable;
import androidx.media3.exoplayer.audio.SharedTaskRunnable;
import com.google.firebase.functions.d_2;

public final class ActionReceiver extends BroadcastReceiver {
    /**
     * 0 handles manual action intents; any other value handles screen and dream broadcasts.
     */
    public final int mode;

    public ActionReceiver(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (mode) {
            case 0:
                if (intent != null) {
                    String label = intent.getStringExtra("label"); /* manual action label */
                    String delivery = intent.getStringExtra("mode"); /* click direct ou ouverture de window */
                    long duration = intent.getLongExtra("duration_ms", 2500L); /* duree window optionnelle */

                    // The comparison ignores case, so "WINDOW" also opens a window, while any
                    // other value, or no extra at all, falls through to the direct action.
                    if ("window".equalsIgnoreCase(delivery)) {
                        String windowLabel = (label == null) ? "MANUAL_ACTION" : label.trim(); /* label avec fallback s'il manque */
                        if (windowLabel.isEmpty()) {
                            windowLabel = "MANUAL_ACTION";
                        }

                        // Durations under 200 ms are raised to 200: duration_ms 50 becomes 200,
                        // and the default 2500 passes unchanged.
                        long normalizedDuration = Math.max(200L, duration);
                        SharedTaskRunnable task = new SharedTaskRunnable(windowLabel, normalizedDuration, 9);
                        Config.mainHandler.post(task);
                        break;
                    }

                    String actionLabel = (label == null) ? "MANUAL_ACTION" : label.trim(); /* label direct de l'action */
                    if (actionLabel.isEmpty()) {
                        actionLabel = "MANUAL_ACTION";
                    }

                    DeferredTargetRunnable action = new DeferredTargetRunnable(actionLabel, 6);
                    Config.mainHandler.post(action);
                }
                break;
            default:
                if (intent != null) {
                    String action = intent.getAction(); /* action systeme recue */
                    if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_DREAMING_STOPPED.equals(action)) {
                        Context appContext = context.getApplicationContext(); /* contexte applicatif */
                        // Cancel and replace happen under the lock, so two quick events leave only
                        // one task queued. For example, screen on and then dreaming stopped 300 ms
                        // apart run the task once, 700 ms after the second event.
                        synchronized (AutoWakeManager.lock) {
                            if (AutoWakeManager.pendingCallback != null) {
                                AutoWakeManager.handler.removeCallbacks(AutoWakeManager.pendingCallback);
                                AutoWakeManager.pendingCallback = null;
                            }

                            d_2 task = new d_2(appContext, 8);
                            AutoWakeManager.pendingCallback = task;
                            AutoWakeManager.handler.postDelayed(task, 700L);
                        }
                    }
                }
                break;
        }
    }
}
