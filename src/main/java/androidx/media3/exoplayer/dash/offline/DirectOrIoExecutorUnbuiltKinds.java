// Kinds of DirectOrIoExecutor that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package androidx.media3.exoplayer.dash.offline;

import java.util.concurrent.Executor;

/** The non-zero kinds of {@link DirectOrIoExecutor}, same shape: every builder in the tree passes 0. */
public final class DirectOrIoExecutorUnbuiltKinds implements Executor {
    // 0 runs the task directly, anything else hands it to the app's executor
    public final int a;

    public DirectOrIoExecutorUnbuiltKinds(int kind) {
        this.a = kind;
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        switch (this.a) {
            default:
                services.AppServices.getInstance().executors.ioExecutor.execute(runnable);
                return;
        }
    }
}
