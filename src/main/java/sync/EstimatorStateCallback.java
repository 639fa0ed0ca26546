package sync;

import app.framerate.FrameRateWindow;
import app.framerate.FramerateController;

/**
 * The sample window of FramerateController's estimator: the controller's smoothing settings
 * (smoothMinSamples, smoothWindow), read on each estimate so a settings reload takes effect.
 */
public final class EstimatorStateCallback implements FrameRateWindow {
    public final FramerateController controller;

    public EstimatorStateCallback(FramerateController controller) {
        this.controller = controller;
    }

    @Override
    public int getMinSamples() {
        return controller.smoothMinSamples;
    }

    @Override
    public int getMaxSamples() {
        return controller.smoothWindow;
    }
}
