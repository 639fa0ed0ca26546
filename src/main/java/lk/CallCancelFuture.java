package lk;

import java.util.concurrent.CompletableFuture;

import retrofit2.Call;

/** Future for a Retrofit call; cancelling it with interruption cancels the call too. */
public final class CallCancelFuture<T> extends CompletableFuture<T> {
    public final Call<?> call;

    public CallCancelFuture(Call<?> call) {
        this.call = call;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        if (mayInterruptIfRunning) {
            call.cancel();
        }
        return super.cancel(mayInterruptIfRunning);
    }
}
