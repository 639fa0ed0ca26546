package transport;

/**
 * Told of an exception raised while a transport request ran.
 */
public interface ErrorCallback {
    void onError(Exception error);
}
