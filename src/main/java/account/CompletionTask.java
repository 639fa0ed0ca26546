/*
 * Runnable that replays a fixed outcome on a CompletionCallback: the one-argument constructor sets
 * kind 0, which calls onSuccess, and the constructor taking an exception sets kind 1, which calls
 * onFailure.
 */
package account;

public final class CompletionTask implements Runnable {
    public final int kind;
    public final CompletionCallback callback;

    public CompletionTask(CompletionCallback callback) {
        this.kind = 0;
        this.callback = callback;
    }

    public CompletionTask(CompletionCallback callback, Exception exception) {
        this.kind = 1;
        this.callback = callback;
    }


    @Override
    public final void run() {
        switch (kind) {
            case 0:
                callback.onSuccess();
                return;
            // Any kind other than 0 counts as failure.
            default:
                callback.onFailure();
                return;
        }
    }
}
