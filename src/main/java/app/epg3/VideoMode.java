/*
 * Describes one display mode and tests whether its refresh rate suits a target video frame rate
 * within 0.1 Hz.
 */
package app.epg3;

public final class VideoMode {
    public final int width;
    public final int height;
    public final float frameRate;
    public final boolean current;

    public VideoMode(final float frameRate, final int width, final int height, final boolean current) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.current = current;
    }

    /** Vrai si target =~= frameRate (±epsilon = 0,1 Hz). */
    public static boolean approxEquals(final float target, final float frameRate) {
        return Math.abs(target - frameRate) < 0.1f;
    }

    /**
     * Vrai si frameRate correspond à un mode multiple (x1, x2, x3, x4) du rate cible
     * ou à un passage 23,976 → 24 ou 29,97 → 30.
     */
    public final boolean matchesFrameRate(final float target) {
        // Targets of zero or below never match. Otherwise a rate of 1x to 4x the target counts:
        // target 25 accepts a 50 Hz mode, and target 29.97 accepts 60 Hz because |60 − 59.94| =
        // 0.06.
        if (target <= 0f) return false;
        return Math.abs(frameRate - target) <= 0.1f
            || Math.abs(frameRate - 2 * target) <= 0.1f
            || Math.abs(frameRate - 3 * target) <= 0.1f
            || Math.abs(frameRate - 4 * target) <= 0.1f
            || (approxEquals(target, 23.976f) && approxEquals(frameRate, 24.0f))
            || (approxEquals(target, 29.97f) && approxEquals(frameRate, 30.0f));
    }

    @Override
    public final String toString() {
        // String.format uses the default locale, so a French locale prints for example
        // 1920x1080@50,00Hz.
        final String base = width + "x" + height + "@" + String.format("%.2f", frameRate) + "Hz";
        return current ? base + " (actuel)" : base;
    }
}
