/*
 * Wraps one of three static audio callbacks in a Runnable so it can be posted. The int kind
 * chooses the callback, and the stored object is cast to that callback's argument type.
 */
package androidx.media3.exoplayer.audio;

import androidx.media3.common.util.ListenerSet;

public final class AudioTargetRunnable implements Runnable {
  /**
   * Kind 0 selects the capabilities receiver, 1 the ListenerSet, and any other value the sink.
   */
  public final int a;
  public final Object b;

  public AudioTargetRunnable(Object target, int kind) {
    this.a = kind;
    this.b = target;
  }

  @Override
  public final void run() {
    switch (a) {
      case 0:
        AudioCapabilitiesReceiver.a((AudioCapabilitiesReceiver) b);
        break;
      case 1:
        AudioTrackAudioOutput.b((ListenerSet) b);
        break;
      default:
        DefaultAudioSink.b((DefaultAudioSink) b);
        break;
    }
  }
}
