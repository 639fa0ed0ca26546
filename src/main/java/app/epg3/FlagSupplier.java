/*
 * Reports a framerate setting from PlayerSettings: mode 0 returns the TV auto-framerate flag, and
 * any other mode returns true whenever the VOD framerate mode is not 0.
 */
package app.epg3;

import java.util.function.BooleanSupplier;

import app.core.PlayerSettings;

public final class FlagSupplier implements BooleanSupplier {
    public final PlayerSettings target;
    public final int mode;

    public FlagSupplier(PlayerSettings target, int mode) {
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
