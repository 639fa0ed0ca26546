package app.backends;

/**
 * The outcome of sending one event batch in the in-tree datatransport copy
 * (PlaylistDao_Impl.uploadEventBatch): status 1 sent, 2 retry later, 3 dropped, 4 rejected as a
 * bad request, and the wait in milliseconds that the server asked for (-1 when none).
 */
public final class BackendResponse {
    public final int status;
    public final long waitMs;

    public BackendResponse(int status, long waitMs) {
        this.status = status;
        this.waitMs = waitMs;
    }
}
