package threading;

import java.util.concurrent.ThreadFactory;

/**
 * Thread factory whose kind picks the thread's settings. Kind 1: one thread carrying the given
 * name (the debounced search's worker). Kind 2: the threads of the Stalker category refresher's
 * scheduled pool, built with the default thread settings.
 */
public final class NamedThreadFactory implements ThreadFactory {
    public final String name;
    public final int kind;

    public NamedThreadFactory(String name, int kind) {
        this.name = name;
        this.kind = kind;
    }

    public NamedThreadFactory(int kind) {
        this.name = null;
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        switch (kind) {
            case 1:
                return new Thread(runnable, name);
            case 2:
                return new Thread(runnable);
            default:
                // No caller builds another kind: it makes no thread (null is a rejected request).
                return null;
        }
    }
}
