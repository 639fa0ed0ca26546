package app.drawer;

import android.graphics.Color;

// Default drawer scrim of the library's close-animation listener: alpha of its base color 0x99000000.
public final class ScrimDefaults {
    public static final int scrimAlpha = Color.alpha(-1728053248);

    private ScrimDefaults() {
    }
}
