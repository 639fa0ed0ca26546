package tasks;

/**
 * Runs a wrapped task. The wrapper is what gets posted to the main handler (kind 2) or started as
 * the body of a named worker thread (kinds 4 and 5); an exception of the task reaches the thread
 * that runs it.
 */
public final class MainThreadTask implements Runnable {
    public final Runnable task;
    public final int kind;

    public MainThreadTask(Runnable task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public final void run() {
        this.task.run();
    }
}
