package androidx.media3.exoplayer.drm;

import androidx.media3.common.Format;

import com.google.common.util.concurrent.SettableFuture;

/**
 * Runnable for two unrelated calls. Kind 0 needs a preacquired session reference and a Format, and
 * any other kind needs an OfflineLicenseHelper and a SettableFuture.
 */
public final class DrmPairRunnable implements Runnable {
    // selects which call run() makes
    public final int a;
    public final Object b;
    public final Object c;

    public DrmPairRunnable(Object target, Object argument, int kind) {
        this.a = kind;
        this.b = target;
        this.c = argument;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.a) {
            case 0:
                DefaultDrmSessionManager.PreacquiredSessionReference.b((DefaultDrmSessionManager.PreacquiredSessionReference) this.b, (Format) this.c);
                return;
            default:
                OfflineLicenseHelper.b((OfflineLicenseHelper) this.b, (SettableFuture) this.c);
                return;
        }
    }
}
