package framerate;

/** Reports of the automatic frame rate switch. */
public interface FrameRateListener {
    /** A frame rate was applied; zero or below means none is applied. */
    void onFraction(float fps);

    /** A display mode is about to be requested for the given frame rate. */
    void onMove(float fps, int modeId);
}
