/*
 * Counts events for one observation window at a time. A window lasts 90 s from its start and takes
 * at most 256 events and 256 keys. The static initializer opens window 0 at process start, and
 * startSession replaces it with a new numbered window. Spans, labelled marks and draw watches all
 * feed recordEvent on the window that was current when they began.
 */
package nortador;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;


public abstract class Monitor {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper()); // handler du thread principal
    public static final AtomicInteger idCounter = new AtomicInteger(); // generateur d'identifiants de session
    /**
     * Volatile, so a window replaced by startSession on one thread is seen by the others without
     * locking.
     */
    public static volatile WatchWindow current;
    /**
     * Returned once a window is spent. Its null window makes end() return at once.
     */
    public static final Span noop;

    public final static Span startSpan(String numericDelivery) {
        WatchWindow window = Monitor.current;

        /* une session observe 90 s et 256 evenements au plus */
        if ((SystemClock.elapsedRealtime() - window.startMillis > (90 * 1000L))
                || window.eventCount.get() >= 256) return Monitor.noop;

        Span span = new Span(window, numericDelivery);
        Monitor.recordEvent(window);
        return span;
    }

    public static final void recordEvent(WatchWindow window) {
        if ((SystemClock.elapsedRealtime() - window.startMillis <= (90 * 1000L))) {
            /* compteur atomique borne a 256 evenements */
            int count = window.eventCount.incrementAndGet();
            // The counter keeps climbing past 256, but only counts up to 255 reach the body. Count
            // 256 returns early, and later calls skip the block.
            if (count <= 256) {
                if (count == 256) {
                    android.os.Process.myPid();
                    return;
                }

                Runtime runtime = Runtime.getRuntime();
                android.os.Process.myPid();
                Looper.myLooper();
                Looper.getMainLooper();
                android.os.Process.myTid();
                runtime.totalMemory();
                runtime.freeMemory();
                runtime.maxMemory();
            }
        }
    }

    public static final void watchDraw(Activity activity, String label, WatchWindow window) {
        if ( (activity == null) || (activity.isFinishing()) || (activity.isDestroyed()) ) return;

        // The time left in the window becomes the watcher's timeout. A window started 30 s ago
        // gives 60000 ms, and an expired window stops here.
        long remaining = (90 * 1000L) - (SystemClock.elapsedRealtime() - window.startMillis);
        if (remaining <= 0L) return;

        synchronized (window.seenKeys) {
            // The "draw_watch:" prefix keeps watch keys apart from plain markEvent labels, so each
            // label is watched at most once per window.
            if ((window.seenKeys.size() >= 256) || (!window.seenKeys.add("draw_watch:".concat(label)))) return;
        }

        View decorView = activity.getWindow().getDecorView();
        DrawWatcher watcher = new DrawWatcher(decorView, window, label);
        decorView.getViewTreeObserver().addOnDrawListener(watcher);
        decorView.addOnAttachStateChangeListener(watcher);
        Monitor.mainHandler.postDelayed(watcher, remaining);
    }

    public static final void recordCurrent() {
        Monitor.recordEvent(Monitor.current);
    }

    public static final void markCurrent(String label) {
        Monitor.markEvent(Monitor.current, label);
    }

    /* Similaire a markCurrent: on enregistre uniquement si la cle n'est pas encore vue */
    public static final void markEvent(WatchWindow window, String label) {
        if (SystemClock.elapsedRealtime() - window.startMillis > (90 * 1000L)) return;
        synchronized (window.seenKeys) {
            if (window.seenKeys.size() >= 256) {
                return;
            }
            if (!window.seenKeys.add(label)) return;
        }
        Monitor.recordEvent(window);
    }

    public static final void startSession(String numericDelivery) {
        WatchWindow window = Monitor.current = new WatchWindow(Monitor.idCounter.incrementAndGet(), SystemClock.elapsedRealtime());
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        Monitor.recordEvent(window);
    }

    public static final void watchActivityDraw(String label, Activity activity) {
        // The window is read before any thread hop, so the draw counts toward the window that was
        // current at call time. The activity is held weakly so the queued post does not keep it
        // alive; if it has been collected, watchDraw receives null and skips it.
        WatchWindow window = Monitor.current;
        if (Looper.myLooper() != Looper.getMainLooper()) {
            WeakReference activityRef = new WeakReference(activity);
            Monitor.mainHandler.post(() -> Monitor.watchDraw((Activity) activityRef.get(), label, window));
            return;
        }

        Monitor.watchDraw(activity, label, window);
    }
    static {
        // Window 0 starts at process start, so the first 90 s are counted from launch.
        long appStartMillis = android.os.Process.getStartElapsedRealtime();
        Monitor.current = new WatchWindow(0, appStartMillis); //window par defaut attachee au demarrage process
        noop = new Span(null, "");
    }
}
