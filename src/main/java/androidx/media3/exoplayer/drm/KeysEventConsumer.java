/*
 * Serves three DRM roles in one object. As a Consumer it tells a dispatcher that keys were removed
 * or restored. As an ExoMediaDrm.Provider it delegates to the framework's default provider, and as
 * a session reference its release defers to the shared EMPTY reference. Only accept() reads the
 * kind.
 */
package androidx.media3.exoplayer.drm;

import androidx.media3.common.util.Consumer;

import java.util.UUID;

public final class KeysEventConsumer implements Consumer, DrmSessionManager.DrmSessionReference, ExoMediaDrm.Provider {
    // selects which call accept() makes
    public final int a;

    public KeysEventConsumer(int kind) {
        this.a = kind;
    }

    @Override // androidx.media3.common.util.Consumer
    public void accept(Object dispatcher) {
        switch (this.a) {
            case 0:
                // kinds nothing builds
                return;
            case 1:
                ((DrmSessionEventListener.EventDispatcher) dispatcher).drmKeysRemoved();
                return;
            // Kind 2 and any other unlisted kind report restored keys.
            default:
                ((DrmSessionEventListener.EventDispatcher) dispatcher).drmKeysRestored();
                return;
        }
    }

    @Override // androidx.media3.exoplayer.drm.ExoMediaDrm.Provider
    public ExoMediaDrm acquireExoMediaDrm(UUID uuid) {
        return FrameworkMediaDrm.DEFAULT_PROVIDER.acquireExoMediaDrm(uuid);
    }

    @Override // androidx.media3.exoplayer.drm.DrmSessionManager.DrmSessionReference
    public void release() {
        DrmSessionManager.DrmSessionReference.EMPTY.release();
    }
}
