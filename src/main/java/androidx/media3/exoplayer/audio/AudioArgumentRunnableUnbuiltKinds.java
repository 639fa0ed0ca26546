// Kinds of AudioArgumentRunnable that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package androidx.media3.exoplayer.audio;

import android.media.AudioDeviceInfo;
import android.media.AudioRouting;

public final class AudioArgumentRunnableUnbuiltKinds implements Runnable {
    public final int a;
    public final Object b;
    public final Object c;

    public AudioArgumentRunnableUnbuiltKinds(Object target, Object argument, int kind) {
        this.a = kind;
        this.b = target;
        this.c = argument;
    }

    @Override
    public final void run() {
        switch (this.a) {
            case 0:
                AudioTrackAudioOutput.OnRoutingChangedListenerApi24.c((AudioTrackAudioOutput.OnRoutingChangedListenerApi24) this.b, (AudioDeviceInfo) this.c);
                return;
            case 1:
                AudioTrackAudioOutput.OnRoutingChangedListenerApi24.b((AudioTrackAudioOutput.OnRoutingChangedListenerApi24) this.b, (AudioRouting) this.c);
                return;
        }
    }
}
