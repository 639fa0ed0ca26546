package app.privavia.sync;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

import app.epg3.EpgViewRunnable;
import app.privavia.PrivaViaSyncManager;

/**
 * Receives the end of one device-code poll. A poll that linked the account has already completed
 * the status future. While the user has not confirmed yet ("authorization_pending") the poll runs
 * again after the interval, "slow_down" adds 5 s to it; any other failure ends the connection
 * attempt with that failure.
 */
public final class PollCallback implements BiConsumer<Object, Throwable> {
    public final PrivaViaSyncManager manager;
    public final CompletableFuture future;
    public final long id;
    public final DeviceCode deviceCode;
    public final int interval;

    public PollCallback(PrivaViaSyncManager manager, CompletableFuture future, long id, DeviceCode deviceCode, int interval) {
        this.manager = manager;
        this.future = future;
        this.id = id;
        this.deviceCode = deviceCode;
        this.interval = interval;
    }

    @Override
    public void accept(Object result, Throwable error) {
        if (error == null || future.isDone()) {
            return;
        }
        Throwable cause = error instanceof CompletionException && error.getCause() != null ? error.getCause() : error;
        String code = cause instanceof PrivaViaException ? ((PrivaViaException) cause).code : null;
        if ("authorization_pending".equals(code) || "slow_down".equals(code)) {
            int next = "slow_down".equals(code) ? interval + 5 : interval;
            manager.executor.schedule(new EpgViewRunnable(manager, future, id, deviceCode, next, 6), next, TimeUnit.SECONDS);
            return;
        }
        synchronized (manager.cache) {
            if (manager.pendingFutures.get(id) == future) {
                manager.pendingFutures.remove(id);
            }
        }
        future.completeExceptionally(cause);
    }
}
