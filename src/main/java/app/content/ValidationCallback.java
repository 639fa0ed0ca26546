/*
 * Callback that receives a PlaylistCloner result and, separately, an s instance.
 */
package app.content;

import app.core.PlaylistCloner;

public interface ValidationCallback {
    void onResult(PlaylistCloner result);

    void onHolderReady(com.google.crypto.tink.internal.s holder);
}
