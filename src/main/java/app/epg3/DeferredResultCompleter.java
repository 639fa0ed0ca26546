/*
 * Kotlin Function1 that settles a shared CompletableDeferred from a callback, with mode choosing
 * how. Mode 0 completes it with the Boolean it receives, mode 1 completes it with false on a
 * non-null Throwable, and other modes complete it exceptionally with that Throwable. Every branch
 * checks isCompleted first, so the first outcome to arrive is the one kept.
 */
package app.epg3;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CompletableDeferred;

public final class DeferredResultCompleter implements Function1 {
    public final int mode;
    public final CompletableDeferred future;


    public DeferredResultCompleter(CompletableDeferred cacheQueue, int mode) {
        this.mode = mode;
        this.future = cacheQueue;
    }


    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                Boolean bool = (Boolean) obj;
                bool.getClass();
                CompletableDeferred job = this.future;
                if (!job.isCompleted()) {
                    job.complete(bool);
                }
                return Unit.INSTANCE;
            case 1:
                Throwable th = (Throwable) obj;
                // A null Throwable means the callback ended without error, so the deferred is left
                // for the Boolean result.
                if (th != null) {
                    CompletableDeferred failedJob = this.future;
                    if (!failedJob.isCompleted()) {
                        failedJob.complete(Boolean.FALSE);
                    }
                }
                return Unit.INSTANCE;
            default:
                Throwable error = (Throwable) obj;
                if (error != null) {
                    CompletableDeferred cacheQueue = this.future;
                    if (!cacheQueue.isCompleted()) {
                        cacheQueue.completeExceptionally(error);
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
