package app.sports;

import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import hf.l_2;
import net.jalvovia.HttpCall;
import net.HttpResponse;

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
                ((HttpCall) target).cancel();
                return Unit.INSTANCE;
            case 1:
                ((Throwable) argument).getClass();
                ((HttpResponse) target).close();
                return Unit.INSTANCE;
            default:
                Unit unit = Unit.INSTANCE;
                ((l_2) target).resumeWith(Result.constructor_impl(unit));
                return unit;
        }
    }
}
