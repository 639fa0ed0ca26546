/*
 * Completion callback for one artwork slot: mode 0 marks the binder's primaryDone and other modes
 * its secondaryDone, then each calls the shared step callback and returns Unit.
 */
package app.sports;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class FlagAndInvokeAction implements Function0 {
    public final int t;
    public final ArtworkBinder holder; public final StepCallback onDone;

    public FlagAndInvokeAction(ArtworkBinder holder, StepCallback onDone, int t) {
        this.t=t; this.holder=holder; this.onDone=onDone;
    }

    @Override public final Object invoke() {
        switch (t) {
            case 0: holder.primaryDone=true; onDone.invoke(); return Unit.INSTANCE;
            default: holder.secondaryDone=true; onDone.invoke(); return Unit.INSTANCE;
        }
    }
}
