package app.cache2;

import app.ui.state.ProgressListener;

import java.util.function.BooleanSupplier;

/** {@code BooleanSupplier} that is true while both the reporter and the listener allow
 * work for {@code syncId} to go on. */
public final class ActiveCheck implements BooleanSupplier {
    public final int kind;
    public final ProgressReporter token;
    public final ProgressListener registry;
    public final long syncId;

    public ActiveCheck(int kind, long syncId, ProgressReporter token, ProgressListener registry) {
        this.kind = kind;
        this.token = token;
        this.registry = registry;
        this.syncId = syncId;
    }

    /**
     * All four kinds give the same result. Work goes on only while isActive() returns true and
     * the listener allows syncId. This is the same test as the stream's, but without the interrupt
     * check.
     */
    @Override
    public boolean getAsBoolean() {
        return switch (kind) {
            case 0 -> token.isActive() && registry.shouldContinue(syncId);
            case 1 -> token.isActive() && registry.shouldContinue(syncId);
            case 2 -> token.isActive() && registry.shouldContinue(syncId);
            default -> token.isActive() && registry.shouldContinue(syncId);
        };
    }
}
