/*
 * Sends one DRM event to each event dispatcher it is given. Kind 0 reports loaded keys with b as
 * the KeyRequestInfo, and every other kind reports a session manager error with b as the
 * Exception.
 */
package androidx.media3.exoplayer.drm;

import androidx.media3.common.util.Consumer;

public final class DrmEventConsumer implements Consumer {
    // selects which call accept() makes
    public final int a;
    public final Object b;

    public DrmEventConsumer(Object value, int kind) {
        this.a = kind;
        this.b = value;
    }

    @Override // androidx.media3.common.util.Consumer
    public final void accept(Object dispatcher) {
        switch (this.a) {
            case 0:
                ((DrmSessionEventListener.EventDispatcher) dispatcher).drmKeysLoaded((KeyRequestInfo) this.b);
                return;
            default:
                ((DrmSessionEventListener.EventDispatcher) dispatcher).drmSessionManagerError((Exception) this.b);
                return;
        }
    }
}
