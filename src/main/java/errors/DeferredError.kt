package errors

/** A failure handed to app.playback.TaskRunnable (task 11), which throws it on the thread that runs the task. */
class DeferredError : RuntimeException()
