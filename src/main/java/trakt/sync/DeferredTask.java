/*
 * Runs a session refresh in two hops: mode 0 hands a mode-1 copy of itself to BackgroundExecutor,
 * and any other mode calls refreshSession on the target, dropping any Exception.
 */
package trakt.sync;

import app.core.BackgroundExecutor;

public final class DeferredTask implements Runnable {
    public final int mode;
    public final SessionRefresher target;

    public DeferredTask(SessionRefresher target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        if (mode == 0) {
            BackgroundExecutor.execute(new DeferredTask(target, 1));
            return;
        }
        try {
            target.refreshSession();
        } catch (Exception e) {
            // Failures are ignored.
        }
    }
}
