/*
 * Runnable that carries an fps for the FramerateController; constructor argument order fixes the
 * mode. Mode 0 reports the fps as detected by "MediaExtractor", but only if the generation still
 * matches and the label equals the EpgFragment's current stream key. Mode 1 needs auto frame rate
 * on and a matching generation. It records the fps as pending and asks the FrameRateManager for
 * that rate on the player surface with both flags true. It skips this when a snapped override fps
 * differs from the task's fps by more than 0.5.
 */
package app.framerate;

import android.text.TextUtils;
import android.view.Surface;

import com.albevo.wave_iptv.EpgFragment;

import app.core.PlaylistCloner;
import app.epg3.FrameRateManager;
import app.util.AppUtils;

public final class RefreshRateTask implements Runnable {
    public final int mode;
    public final long generation;
    public final String label;
    public final float fps;
    public final FramerateController controller;

    /**
     * The fps-then-label order gives mode 1, the request path.
     */
    public RefreshRateTask(FramerateController framerateController, long generation, float fps, String label) {
        this.mode = 1;
        this.controller = framerateController;
        this.generation = generation;
        this.fps = fps;
        this.label = label;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                FramerateController framerateController = this.controller;
                // TextUtils.equals treats two nulls as equal, so a null label matches a null
                // stream key.
                if (framerateController.matchesGeneration(this.generation) && TextUtils.equals(this.label, ((EpgFragment) framerateController.host.primary).currentStreamKey)) {
                    framerateController.onFrameRateDetected("MediaExtractor", this.fps);
                    return;
                }
                return;
            default:
                String label = this.label;
                FramerateController controller = this.controller;
                PlaylistCloner playlistCloner = controller.host;
                FrameRateManager switcher = controller.displayModeSwitcher;
                if (switcher == null || !switcher.autoFrameRateEnabled || !controller.matchesGeneration(this.generation)) {
                    return;
                }
                // The override is snapped with false. If that yields a positive value more than
                // 0.5 Hz from this task's fps, the task does nothing. For example, a snapped 50
                // against fps 25 skips the request, while 25 against 25.1 proceeds.
                float snapToStandard = FramerateController.snapToStandard(controller.overrideFps, false);
                float f = this.fps;
                if (!(snapToStandard > 0.0f) || !(Math.abs(snapToStandard - f) > 0.5f)) {
                    try {
                        if (playlistCloner.isEpgLoaded()) {
                            // Pending values are overwritten unless another runnable is pending
                            // with a positive fps more than 0.5 Hz away. For example, pending 50
                            // with this fps 24 keeps the pending values, while pending 24 with
                            // 23.976 replaces them.
                            if (controller.pendingRunnable == null || !(controller.pendingFps > 0.0f) || !(Math.abs(controller.pendingFps - f) > 0.5f)) {
                                controller.pendingLabel = label;
                                controller.pendingFps = f;
                            }
                            DisplayModeController displayModeController = controller.activityHolder;
                            FrameRateManager currentSwitcher = controller.displayModeSwitcher;
                            if (currentSwitcher == null) {
                                displayModeController.getClass();
                                return;
                            }
                            Surface surfaceFromView = AppUtils.getSurfaceFromView(displayModeController.host.getPlayerView());
                            // A missing surface or a rate of zero or below is never passed to
                            // requestFrameRate.
                            if (surfaceFromView != null && f > 0.0f) {
                                currentSwitcher.requestFrameRate(surfaceFromView, f, true, true);
                                return;
                            }
                            return;
                        }
                        return;
                    } catch (Exception ignored) {
                        return;
                    }
                }
                return;
        }
    }

    /**
     * The label-then-fps order gives mode 0, the detection report.
     */
    public RefreshRateTask(FramerateController framerateController, long generation, String label, float fps) {
        this.mode = 0;
        this.controller = framerateController;
        this.generation = generation;
        this.label = label;
        this.fps = fps;
    }
}
