package q4;

import java.util.concurrent.CompletableFuture;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Retrofit callback; kind selects the use. Kind 16 (ChannelBridge's call adapter) completes the
 * future with the body of a successful response, and with an HttpException otherwise; a failed call
 * completes it with the failure. No other kind is built.
 */
public final class BodyCallback implements Callback<Object> {
    public final Object target;
    public final int kind;

    public BodyCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onResponse(Call<Object> call, Response<Object> response) {
        switch (kind) {
            case 16:
                CompletableFuture<Object> future = (CompletableFuture<Object>) target;
                if (response.isSuccessful()) {
                    future.complete(response.body());
                } else {
                    future.completeExceptionally(new HttpException(response));
                }
                break;
            default:
                break;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onFailure(Call<Object> call, Throwable t) {
        switch (kind) {
            case 16:
                ((CompletableFuture<Object>) target).completeExceptionally(t);
                break;
            default:
                break;
        }
    }
}
