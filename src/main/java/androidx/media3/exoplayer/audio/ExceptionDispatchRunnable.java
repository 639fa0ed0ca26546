/*
 * Packs an audio event dispatcher, an exception and a kind selector into one Runnable, so the
 * three travel together to whatever thread runs it.
 */
package androidx.media3.exoplayer.audio;

public final class ExceptionDispatchRunnable implements Runnable {
    // selects which dispatcher call run() makes
    public final int a;
    public final Exception c;
    public final AudioRendererEventListener.EventDispatcher b;

    public ExceptionDispatchRunnable(AudioRendererEventListener.EventDispatcher dispatcher, Exception exception, int kind) {
        this.a = kind;
        this.b = dispatcher;
        this.c = exception;
    }

    @Override
    public final void run() {
        switch (this.a) {
        }
    }
}
