package app.sports;

import app.dispatch.RunnableDispatcher;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * End-of-chain step for an ArtworkBinder. Kind 0: a team-logo list ran out without an image, so the
 * pair is given up once (recycled stops the other chain) and the single artwork chain is posted.
 * Kind 2: the artwork list ran out, so the placeholder is shown. Kind 1 (one logo loaded) is not
 * written: what it does once both done flags are set can't be told from its callers.
 */
public final class StepCallback implements Function0 {
    public final ArtworkBinder binder;
    public final int kind;

    public StepCallback(ArtworkBinder binder, int kind) {
        this.binder = binder; this.kind = kind;
    }

    @Override public final Object invoke() {
        switch (kind) {
            case 0:
                if (binder.recycled || !binder.isBoundTo()) return Unit.INSTANCE;
                binder.recycled = true;
                // Posted: Glide loads may not be cleared or started from inside its own callbacks.
                binder.container.post(new RunnableDispatcher(binder, 10));
                return Unit.INSTANCE;
            case 2:
                if (binder.isBoundTo()) binder.showPlaceholder();
                return Unit.INSTANCE;
            default:
                return Unit.INSTANCE;
        }
    }
}
