/*
 * Creates threads that run each task wrapped in a MainThreadTask built with 3.
 */
package app.core;

import java.util.concurrent.ThreadFactory;
import tasks.MainThreadTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * ThreadFactory that names each thread with the prefix and a running number.
 */
public final class NamedThreadFactory implements ThreadFactory {
    public final String namePrefix;
    public final AtomicInteger counter;

    public NamedThreadFactory(String namePrefix, AtomicInteger counter) {
        this.namePrefix = namePrefix;
        this.counter = counter;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(new MainThreadTask(r, 3));
        // The caller supplies the counter, so factories sharing one AtomicInteger continue a
        // single sequence; with prefix p the names run p-1, p-2, and so on.
        t.setName(new StringBuilder().append(namePrefix).append("-").append(counter.incrementAndGet()).toString());
        return t;
    }
}
