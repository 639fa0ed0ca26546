/*
 * Runnable whose mode decides how target is used. Mode 0 treats target as a FrameRateEstimator and
 * forwards fps to its RefreshRateSetter on the posting handler's thread. Any other mode treats
 * target as a Display and compares its active mode's refresh rate with the expected fps, where a
 * gap of 1 Hz or more counts as only partly applied. Exceptions while reading the display are
 * swallowed.
 */
package app.framerate;

import android.view.Display;

public final class RefreshRateApplyTask implements Runnable {
    public final int mode;
    /**
     * Its runtime type must match mode, because run() casts it without checking.
     */
    public final Object target;
    public final float fps;

    public RefreshRateApplyTask(Object target, float fps, int mode) {
        this.mode = mode;
        this.target = target;
        this.fps = fps;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                ((FrameRateEstimator) this.target).rateSetter.applyRefreshRate(this.fps);
                return;
            default:
                Display display = (Display) this.target;
                float expectedFps = this.fps;
                try {
                    Display.Mode displayMode = display.getMode();
                    if (displayMode != null) {
                        float refreshRate = displayMode.getRefreshRate();
                        if (Math.abs(refreshRate - expectedFps) >= 1.0f) {
                            String.format("DisplayMode partially applied: %.2f Hz (expected %.2f fps)",
                                    Float.valueOf(refreshRate), Float.valueOf(expectedFps));
                        }
                    }
                } catch (Exception ignored) {
                }
                return;
        }
    }
}
