// Kinds of BackgroundTask that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.cache2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** Kind 0 of {@link BackgroundTask}, same shape (see /work/cp/s9/w61-7-notes.md). */
public final class BackgroundTaskUnbuiltKinds implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Serializable third;
    public final Serializable fourth;
    public final Serializable fifth;
    public final Object sixth;
    public final Serializable seventh;

    public BackgroundTaskUnbuiltKinds(Object first, Object second, Serializable third, Serializable fourth,
            Serializable fifth, Object sixth, Serializable seventh, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
        this.seventh = seventh;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // Commits one batch; the first failure is kept in failureRef.
                ChannelLoader loader = (ChannelLoader) first;
                ProgressReporter reporter = (ProgressReporter) second;
                ArrayList batch = (ArrayList) third;
                int[] appliedBatchCount = (int[]) fourth;
                AtomicReference failureRef = (AtomicReference) fifth;
                ErrorTracker errorTracker = (ErrorTracker) sixth;
                AtomicInteger pending = (AtomicInteger) seventh;
                try {
                    // The batch is committed only while isActive() returns true. Otherwise it
                    // is dropped, but pending is still decremented.
                    if (reporter.isActive()) {
                        int saved = loader.commitBatch(batch);
                        if (saved > 0) {
                            // Running total of saved rows, shared between tasks through a
                            // one-element array.
                            appliedBatchCount[0] += saved;
                            if (appliedBatchCount[0] % 10000 == 0) {
                                batch.size();
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Keeps only the first exception. The loop ends once this one is stored or
                    // another is already there. Every failure still reaches errorTracker.
                    while (!failureRef.compareAndSet(null, ex) && failureRef.get() == null) {
                    }
                    errorTracker.recordError("batch_commit", ex);
                } finally {
                    // Decremented on every path (commit, skip or failure), so a waiter counting
                    // pending down to zero is not left hanging.
                    pending.decrementAndGet();
                }
                break;
        }
    }
}
