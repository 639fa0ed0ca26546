/*
 * Runs one deferred DRM session-manager call on a single value. Kind 0 passes b as a
 * PreacquiredSessionReference to its static c, and any other kind passes b as a DefaultDrmSession
 * to ReferenceCountListenerImpl.a.
 */
package androidx.media3.exoplayer.drm;

public final class DrmValueRunnable implements Runnable {
    // selects which call run() makes
    public final int a;
    public final Object b;

    public DrmValueRunnable(Object value, int kind) {
        this.a = kind;
        this.b = value;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.a) {
            case 0:
                DefaultDrmSessionManager.PreacquiredSessionReference.c((DefaultDrmSessionManager.PreacquiredSessionReference) this.b);
                return;
            default:
                DefaultDrmSessionManager.ReferenceCountListenerImpl.a((DefaultDrmSession) this.b);
                return;
        }
    }
}
