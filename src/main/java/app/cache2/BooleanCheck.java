/*
 * Adapts a PlaylistUpdateReporter's isActive flag to a BooleanSupplier, returning it unchanged for
 * mode 0 and negated for any other mode.
 */
package app.cache2;

import java.util.function.BooleanSupplier;

public final class BooleanCheck implements BooleanSupplier {

    public final int mode;
    public final PlaylistUpdateReporter listener;

    /** mode 0: isActive, mode 1: !isActive */
    public BooleanCheck(PlaylistUpdateReporter listener, int mode) {
        this.mode = mode;
        this.listener = listener;
    }

    @Override
    public final boolean getAsBoolean() {
        return mode == 0 ? listener.isActive() : !listener.isActive();
    }
}
