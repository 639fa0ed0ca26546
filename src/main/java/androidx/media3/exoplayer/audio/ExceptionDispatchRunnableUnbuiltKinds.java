// Kinds of ExceptionDispatchRunnable that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package androidx.media3.exoplayer.audio;

public final class ExceptionDispatchRunnableUnbuiltKinds implements Runnable {
    public final int a;
    public final Exception c;
    public final AudioRendererEventListener.EventDispatcher b;

    public ExceptionDispatchRunnableUnbuiltKinds(AudioRendererEventListener.EventDispatcher dispatcher, Exception exception, int kind) {
        this.a = kind;
        this.b = dispatcher;
        this.c = exception;
    }

    @Override
    public final void run() {
        switch (this.a) {
            case 0:
                AudioRendererEventListener.EventDispatcher.h(this.b, this.c);
                return;
            default:
                AudioRendererEventListener.EventDispatcher.l(this.b, this.c);
                return;
        }
    }
}
