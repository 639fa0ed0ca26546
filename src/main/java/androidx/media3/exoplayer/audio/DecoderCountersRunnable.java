/*
 * Defers one of two static EventDispatcher calls that take the dispatcher and a DecoderCounters,
 * so the call can be posted and run later. Kind 0 selects c, and any other kind selects d.
 */
package androidx.media3.exoplayer.audio;

import androidx.media3.exoplayer.DecoderCounters;

public final class DecoderCountersRunnable implements Runnable {
  public final int a;
  public final AudioRendererEventListener.EventDispatcher b;
  public final DecoderCounters c;

  public DecoderCountersRunnable(
      AudioRendererEventListener.EventDispatcher dispatcher, DecoderCounters counters, int kind) {
    this.a = kind;
    this.b = dispatcher;
    this.c = counters;
  }

  @Override
  public final void run() {
    // Any kind other than 0, including a negative one, takes the d branch.
    switch (a) {
      case 0:
        AudioRendererEventListener.EventDispatcher.c(this.b, this.c);
        break;
      default:
        AudioRendererEventListener.EventDispatcher.d(this.b, this.c);
        break;
    }
  }
}
