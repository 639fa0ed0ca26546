package app.framerate;

/** Интерфейс для установки частоты обновления экрана */
public interface RefreshRateSetter {
    /**
     * When FrameRateEstimator calls this, it runs on the main looper with a rate that is already
     * filtered and within 15..120 fps.
     */
    void applyRefreshRate(float fps);
}
