package app.concurrent;

/**
 * A block posted to a handler with a delay; RunnableDisposable removes it again.
 */
public interface ScheduledTask extends Runnable {
}
