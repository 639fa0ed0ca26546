/*
 * Defers one of two static EventDispatcher calls on an AudioTrackConfig so it can be posted as a
 * Runnable. Kind 0 selects j, and any other kind selects g; both receive the dispatcher and the
 * config.
 */
package androidx.media3.exoplayer.audio;

public final class TrackConfigRunnable implements Runnable {
  public final int a;
  public final AudioRendererEventListener.EventDispatcher b;
  public final AudioSink.AudioTrackConfig c;

  public TrackConfigRunnable(
      AudioRendererEventListener.EventDispatcher dispatcher,
      AudioSink.AudioTrackConfig config,
      int kind) {
    this.a = kind;
    this.b = dispatcher;
    this.c = config;
  }

  @Override
  public final void run() {
    // Any kind other than 0, including a negative one, takes the g branch.
    switch (a) {
      case 0:
        AudioRendererEventListener.EventDispatcher.j(this.b, this.c);
        break;
      default:
        AudioRendererEventListener.EventDispatcher.g(this.b, this.c);
        break;
    }
  }
}
