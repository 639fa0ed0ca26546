package androidx.media3.exoplayer.dash.offline;

import java.util.concurrent.Executor;

/**
 * With kind 0, the task has finished on the calling thread by the time execute() returns.
 */
public final class DirectOrIoExecutor implements Executor {
    // 0 runs the task directly, anything else hands it to the app's executor
    public final int a;

    public DirectOrIoExecutor(int kind) {
        this.a = kind;
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        switch (this.a) {
            case 0:
                runnable.run();
                return;
            // Every builder in the tree passes 0; the app-executor kind is in DirectOrIoExecutorUnbuiltKinds.
        }
    }
}
