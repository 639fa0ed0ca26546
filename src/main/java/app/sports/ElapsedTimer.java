package app.sports;

import android.os.SystemClock;

import java.util.ArrayList;

/** Mutable request state that records when it was created. */
public final class ElapsedTimer {
    public  int  retries;
    public int maxRetries;
    public    boolean  finished;
    public boolean  cancelled;
    public final long startedAt;

    public ElapsedTimer(String startLabel) {
        // elapsedRealtime is monotonic and unaffected by wall-clock changes, so it suits
        // elapsed-time checks.
        this.startedAt = SystemClock.elapsedRealtime();
        new ArrayList<>();
    }
}
