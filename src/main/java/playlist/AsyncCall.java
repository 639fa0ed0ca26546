package playlist;

/** An empty request posted as a one-shot signal (the fullscreen request of the live player). */
public final class AsyncCall {
}
