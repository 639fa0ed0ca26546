package app.epg3;

import java.util.function.BooleanSupplier;

import app.core.AppStateHolder;

/**
 * Mode 0 reports whether TV framerate is automatic. Any other mode reports true when the VOD
 * framerate mode is non-zero.
 */
public final class FlagSupplier implements BooleanSupplier {
    public final AppStateHolder target;
    public final int mode;

    public FlagSupplier(AppStateHolder target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final boolean getAsBoolean() {
        switch (mode) {
            case 0: return target.isTvFramerateAuto();
            default: return target.getVodFramerateMode() != 0;
        }
    }
}
