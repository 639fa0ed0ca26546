/*
 * Pairs a DRM event dispatcher with one listener and, when run, hands both to a static
 * EventDispatcher method chosen by kind: 0 calls e, 1 calls a, and any other value calls b.
 */
package androidx.media3.exoplayer.drm;

public final class DrmListenerRunnable implements Runnable {
    // selects which dispatcher call run() makes
    public final int a;
    /**
     * Listener passed unchanged as the second argument of each call.
     */
    public final DrmSessionEventListener c;
    public final DrmSessionEventListener.EventDispatcher b;

    public DrmListenerRunnable(DrmSessionEventListener.EventDispatcher dispatcher, DrmSessionEventListener eventListener, int kind) {
        this.a = kind;
        this.b = dispatcher;
        this.c = eventListener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.a) {
            case 0:
                DrmSessionEventListener.EventDispatcher.e(this.b, this.c);
                return;
            case 1:
                DrmSessionEventListener.EventDispatcher.a(this.b, this.c);
                return;
            default:
                DrmSessionEventListener.EventDispatcher.b(this.b, this.c);
                return;
        }
    }
}
