package app.framerate;

/**
 * Optional filter applied before smoothing/setting the refresh rate.
 */
public interface RefreshRateFilter {
    /**
     * The result can fall outside the valid range. FrameRateEstimator drops NaN and values outside
     * 15..120 instead of applying them.
     */
    float filterRate(float rate);
}
