package app.framerate;

/** Bounds for the window of recent rate samples. */
public interface FrameRateWindow {
    /**
     * FrameRateEstimator raises both bounds to at least 1 and caps the minimum at the maximum.
     */
    int getMinSamples();

    int getMaxSamples();
}
