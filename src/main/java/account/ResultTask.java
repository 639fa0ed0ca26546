/*
 * Runnable that completes a ValueCallback with a null value, reporting failure for kind 0 and
 * success for any other kind.
 */
package account;

public final class ResultTask implements Runnable {
    public final int kind;
    public final ValueCallback callback;

    public ResultTask(ValueCallback callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }


    @Override
    public final void run() {
        switch (kind) {
            case 0:
                callback.onComplete(null, false);
                return;
            default:
                callback.onComplete(null, true);
                return;
        }
    }
}
