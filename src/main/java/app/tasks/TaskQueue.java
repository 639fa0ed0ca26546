package app.tasks;

/** A queue that takes tasks to run later. */
public interface TaskQueue {
    void enqueue(Runnable task);
}
