package app.sports;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CancellableContinuation;
import okhttp3.Call;
import okhttp3.Response;

/**
 * Cancellation handler whose action depends on {@code kind}: cancels a call,
 * closes a response, or resumes a continuation with {@link Unit}.
 */
public final class ResultCallback implements Function1 {
    public final int kind;
    public final Object target;

    public ResultCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object argument) {
        // kind 0 cancels the call, 1 closes the response, and any other value resumes the
        // continuation; target must be of the matching type or the cast throws.
        switch (kind) {
            case 0:
                ((Call) target).cancel();
                return Unit.INSTANCE;
            case 1:
                ((Throwable) argument).getClass();
                ((Response) target).close();
                return Unit.INSTANCE;
            default:
                Unit unit = Unit.INSTANCE;
                ((CancellableContinuation) target).resumeWith(unit);
                return unit;
        }
    }
}
