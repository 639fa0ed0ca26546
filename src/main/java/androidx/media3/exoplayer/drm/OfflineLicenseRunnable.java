/*
 * Runs one OfflineLicenseHelper step with the helper, the DRM session and the future that receives
 * the outcome. Kind 0 calls e, kind 1 calls a and any other kind calls c, each taking the session
 * first, then the helper, then the future.
 */
package androidx.media3.exoplayer.drm;

import com.google.common.util.concurrent.SettableFuture;

public final class OfflineLicenseRunnable implements Runnable {
    // selects which OfflineLicenseHelper call run() makes
    public final int a;
    public final OfflineLicenseHelper b;
    public final DrmSession c;
    public final SettableFuture d;

    public OfflineLicenseRunnable(OfflineLicenseHelper helper, SettableFuture result, DrmSession session, int kind) {
        this.a = kind;
        this.b = helper;
        this.d = result;
        this.c = session;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.a) {
            case 0:
                OfflineLicenseHelper.e(this.c, this.b, this.d);
                return;
            case 1:
                OfflineLicenseHelper.a(this.c, this.b, this.d);
                return;
            default:
                OfflineLicenseHelper.c(this.c, this.b, this.d);
                return;
        }
    }

    /**
     * Shortcut fixed to kind 1; its parameters put the session first, unlike the other
     * constructor.
     */
    public OfflineLicenseRunnable(DrmSession session, OfflineLicenseHelper helper, SettableFuture result) {
        this.a = 1;
        this.b = helper;
        this.c = session;
        this.d = result;
    }
}
