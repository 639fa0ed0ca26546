package app.threading;

import java.util.concurrent.ThreadFactory;

/**
 * Thread factory whose kind picks the thread's settings. Kind 2 is the emoji font loader's worker:
 * one thread named after the task, at minimum priority so it never competes with the UI.
 */
public final class NamedThreadFactory implements ThreadFactory {
    public final String name;
    public final int kind;

    public NamedThreadFactory(String name, int kind) {
        this.name = name;
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        switch (kind) {
            case 2: {
                Thread thread = new Thread(runnable, name);
                thread.setPriority(Thread.MIN_PRIORITY);
                return thread;
            }
            default:
                // No caller builds another kind: it makes no thread (null is a rejected request).
                return null;
        }
    }
}
