package app.ui;

import android.os.Handler;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

/**
 * Each stage posts a fresh instance with the next mode and the same owner, token, future and
 * value. A pending stage is dropped when the owner's token moves on or the future completes.
 */
public final class TimedCallback implements Runnable {

    public final int mode;
    public final LatestRequestDebouncer owner;
    public final long token;
    public final CompletableFuture future;
    public final String value;

    public TimedCallback(LatestRequestDebouncer owner, long token,
                         CompletableFuture future, String value, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.token = token;
        this.future = future;
        this.value = value;
    }

    @Override
    public void run() {
        // Stage 0 hops onto the handler, stage 1 waits briefly, the last stage delivers the value
        // if this token is still the latest one and the future has not completed.
        switch (mode) {
            case 0 -> owner.handler.post(new TimedCallback(owner, token, future, value, 1));
            case 1 -> { if (token == owner.latestToken && !future.isDone())
                owner.handler.postDelayed(new TimedCallback(owner, token, future, value, 2), 0xDC); }
            default -> { if (token == owner.latestToken && !future.isDone())
                ((Consumer) owner.callback).accept(value); }
        }
    }
}
