package lk;

import java.util.concurrent.CompletableFuture;

import retrofit2.Call;

/** Future for a Retrofit call; cancelling it with interruption cancels the call too. */
public final class g_2<T> extends CompletableFuture<T> {
    public final Call<?> a;

    public g_2(Call<?> call) {
        this.a = call;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        if (mayInterruptIfRunning) {
            a.cancel();
        }
        return super.cancel(mayInterruptIfRunning);
    }
}
