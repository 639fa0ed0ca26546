package nortador;

import android.os.Debug;
import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicBoolean;

/* Span ouvert par Monitor.startSpan() et ferme avec end() */
public final class Span {
    public final WatchWindow window; // session associee au span
    public final long startCpuNanos; // valeur CPU relue pour le meme thread
    public final int threadId; // thread qui a ouvert le span
    public final AtomicBoolean finished = new AtomicBoolean(); // evite un double appel effectif a end()

    /**
     * Adds itself to openSpans. A span with a null window, such as Monitor.noop, touches nothing.
     */
    public Span(WatchWindow window, String numericDelivery) {
        SystemClock.elapsedRealtime();
        this.startCpuNanos = Debug.threadCpuTimeNanos();
        this.threadId = android.os.Process.myTid();
        this.window = window;

        if (window != null) {
            window.openSpans.incrementAndGet();
        }
    }

    /* Ferme le span une seule fois et enregistre un evenement dans sa session */
    public final void end() {
        WatchWindow window = this.window;
        // compareAndSet lets only the first of repeated or concurrent end() calls record an event.
        if ((window == null) || (!this.finished.compareAndSet(false, true))) {
            return;
        }

        // Thread CPU time is counted per thread, so the difference only means something when the
        // span ends on the thread that opened it.
        if (this.threadId == android.os.Process.myTid()) {
            Math.max(0L, Debug.threadCpuTimeNanos() - this.startCpuNanos);
        }

        SystemClock.elapsedRealtime();
        window.openSpans.decrementAndGet();
        Monitor.recordEvent(window);
    }
}
