/*
 * Posts one audio renderer event with its argument as a Runnable. b is the event dispatcher and c
 * is the value passed on. Both are cast only when run() executes, so a mismatched pair fails there
 * with ClassCastException.
 */
package androidx.media3.exoplayer.audio;

import android.media.AudioDeviceInfo;
import android.media.AudioRouting;

import androidx.media3.exoplayer.CodecParameters;

public final class AudioArgumentRunnable implements Runnable {
    // selects which call run() makes
    public final int a;
    public final Object b;
    public final Object c;

    public AudioArgumentRunnable(Object target, Object argument, int kind) {
        this.a = kind;
        this.b = target;
        this.c = argument;
    }

    @Override
    public final void run() {
        switch (this.a) {
            case 0:
            case 1:
                // kinds nothing builds
                return;
            case 2:
                ((AudioRendererEventListener.EventDispatcher) this.b).audioCodecParametersChanged((CodecParameters) this.c);
                return;
            // Kind 3 and any other unlisted kind, negative values included, land here and need c
            // to be the released decoder's name as a String.
            default:
                ((AudioRendererEventListener.EventDispatcher) this.b).decoderReleased((String) this.c);
                return;
        }
    }
}
