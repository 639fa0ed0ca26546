package app.playlist;

import app.ui.ContentType;
import app.ui.ListPair;

import com.albevo.wave_iptv.viewmodels.MyWaveViewModel;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.function.BiConsumer;

/**
 * Completion of one MyWaveViewModel.refresh load. It drops the finished future from the shared
 * pending map (only if the map still holds this future) and hands the result or error to
 * ApplyLoadResultTask on the main thread, which checks that the request is still current.
 */
public final class RefreshCompletion implements BiConsumer<Object, Throwable> {
    public final MyWaveViewModel viewModel;
    /** The pending-load key: the result cache key, "\n", then the source state. */
    public final String pendingKey;
    public final CompletableFuture pending;
    public final long requestId;
    public final long userId;
    public final long revision;
    public final long playlistId;
    public final String sourceState;
    public final int sourceMode;
    /** The result cache key. */
    public final String cacheKey;
    public final ContentType type;

    public RefreshCompletion(MyWaveViewModel viewModel, String pendingKey, CompletableFuture pending, long requestId, long userId, long revision, long playlistId, String sourceState, int sourceMode, String cacheKey, ContentType type) {
        this.viewModel = viewModel;
        this.pendingKey = pendingKey;
        this.pending = pending;
        this.requestId = requestId;
        this.userId = userId;
        this.revision = revision;
        this.playlistId = playlistId;
        this.sourceState = sourceState;
        this.sourceMode = sourceMode;
        this.cacheKey = cacheKey;
        this.type = type;
    }

    @Override
    public final void accept(Object result, Throwable error) {
        synchronized (this.viewModel.pendingRequests) {
            this.viewModel.pendingRequests.remove(this.pendingKey, this.pending);
        }
        // Async stages wrap the load's own exception; its message is the one to show.
        Throwable cause = error;
        if (cause instanceof CompletionException && cause.getCause() != null) {
            cause = cause.getCause();
        }
        this.viewModel.mainHandler.post(new ApplyLoadResultTask(this.viewModel, this.requestId, this.userId, this.revision, this.playlistId, this.sourceState, this.sourceMode, cause, (ListPair) result, this.cacheKey, this.type, this.pendingKey));
    }
}
