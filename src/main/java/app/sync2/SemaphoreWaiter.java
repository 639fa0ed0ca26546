/*
 * Wraps a CancellableContinuation together with its SemaphoreOwner and forwards context,
 * resumption, completion and cancellation to the continuation. The two resume paths clear the
 * owner field, reached through SemaphoreOwner.ownerUpdater, at different times. tryResume clears
 * it only after tryResumeImpl returns a non-null token. resumeWithCleanup clears it before
 * resumeImpl runs.
 */
package app.sync2;

import app.callbacks.DispatchingFunction3UnbuiltKinds;

import app.dispatch.LambdaDispatcher;

import coroutines.Callback;
import coroutines.CancellableContinuation;
import coroutines.LookupOutcome;

import kotlinx.coroutines.internal.Segment;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function3;

import symbols.Symbol;

public final class SemaphoreWaiter implements Callback, LookupOutcome {
    public final SemaphoreOwner owner;
    public final CancellableContinuation continuation;

    public SemaphoreWaiter(SemaphoreOwner owner, CancellableContinuation cancellableContinuation) {
        this.owner = owner;
        this.continuation = cancellableContinuation;
    }

    @Override
    public final void onCancellation(Segment asyncCall, int i) {
        this.continuation.onCancellation(asyncCall, i);
    }

    @Override
    public final Symbol tryResume(Object obj, Function3 function3) {
        // The value is cast to Unit, so any other object fails with ClassCastException.
        Unit unit = (Unit) obj;
        // Built from the owner and this waiter, and handed to tryResumeImpl along with the value.
        DispatchingFunction3UnbuiltKinds dispatchingFunction3 = new DispatchingFunction3UnbuiltKinds(this.owner, this);
        CancellableContinuation cancellableContinuation = this.continuation;
        Symbol resumeToken = cancellableContinuation.tryResumeImpl(unit, dispatchingFunction3);
        // A null token leaves the owner field unchanged.
        if (resumeToken != null) {
            SemaphoreOwner.ownerUpdater.set(this.owner, null);
        }
        return resumeToken;
    }

    @Override
    public final CoroutineContext getContext() {
        return this.continuation.context;
    }

    @Override
    public final void resumeWithCleanup(Object obj, Function3 function3) {
        Unit unit = (Unit) obj;
        // Clearing first means the owner field already reads null by the time resumeImpl is
        // called.
        SemaphoreOwner.ownerUpdater.set(this.owner, null);
        LambdaDispatcher lambdaDispatcher = new LambdaDispatcher(this.owner, this, 23);
        this.continuation.resumeImpl(unit, lambdaDispatcher);
    }

    @Override
    public final void completeResume(Object obj) {
        this.continuation.completeResume(obj);
    }

    @Override
    public final void resumeWith(Object obj) {
        this.continuation.resumeWith(obj);
    }
}
