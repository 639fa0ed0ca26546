/*
 * Supplier whose get() returns whatever AudioTrackAudioOutputProvider.a() yields on each call.
 */
package androidx.media3.exoplayer.audio;

import base.DownloadExecutor;

public final class AudioOutputSupplier implements DownloadExecutor {
    @Override // base.DownloadExecutor
    public final Object get() {
        return AudioTrackAudioOutputProvider.a();
    }
}
