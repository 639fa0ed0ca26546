/*
 * Carries one caller's callback; release clears it and removes the request from the cache's
 * pending list.
 */
package app.player;

public final class CapabilitiesRequest {
    public androidx.media3.common.CapabilitiesCallback payload;

    public final void release() {
        synchronized (this) {
            payload = null;
        }
        synchronized (AudioCapabilitiesCache.lock) {
            AudioCapabilitiesCache.pending.remove(this);
        }
    }
}
