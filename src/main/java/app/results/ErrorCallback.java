package app.results;

import app.core.PlaylistCloner;

/**
 * Receives the access result built from a failed verification call.
 */
public interface ErrorCallback {
    void onError(PlaylistCloner result);
}
