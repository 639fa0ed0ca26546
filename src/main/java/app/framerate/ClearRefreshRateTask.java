/*
 * Runnable that asks the FrameRateManager to set a frame-rate hint on the player view's surface
 * for a stored fps, but only while the FramerateController still matches the generation the task
 * was created with. Constructor argument order fixes the mode: fps before label gives mode 0,
 * label before fps gives mode 1. Both modes send the request with both flags false and swallow
 * ordinary exceptions. Mode 1 also requires autoFrameRateEnabled and clears pendingLabel and
 * pendingFps when they still hold this task's rate. Mode 1 returns without clearing
 * pendingRunnable when the switcher is absent or auto frame rate is off.
 */
package app.framerate;

import android.view.Surface;

import app.core.PlaylistCloner;
import app.epg3.FrameRateManager;
import app.util.AppUtils;

public final class ClearRefreshRateTask implements Runnable {
    /**
     * Selects the branch in run(): 0 or 1, fixed by which constructor built the task.
     */
    public final int mode;
    /**
     * Generation captured at scheduling time; run() compares it with the controller so that a
     * stale task skips the rate request.
     */
    public final long generation;
    public final float fps;
    public final FramerateController controller;

    /**
     * The fps-then-label argument order selects mode 0; label is not stored.
     */
    public ClearRefreshRateTask(FramerateController framerateController, long generation, float fps, String label) {
        this.mode = 0;
        this.controller = framerateController;
        this.generation = generation;
        this.fps = fps;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                FramerateController framerateController = this.controller;
                PlaylistCloner playlistCloner = framerateController.host;
                // Mode 0 proceeds only when the generation still matches and isEpgLoaded() is
                // true; otherwise it only drops the controller's pending reference.
                if (framerateController.matchesGeneration(this.generation) && playlistCloner.isEpgLoaded()) {
                    try {
                        // Called with true before the request; ordinary exceptions from here or
                        // from the request are swallowed by the catch below.
                        framerateController.updateDeviceWorkaround(true);
                        DisplayModeController displayModeController = framerateController.activityHolder;
                        FrameRateManager frameRateManager = framerateController.displayModeSwitcher;
                        if (frameRateManager != null) {
                            Surface surfaceFromView = AppUtils.getSurfaceFromView(displayModeController.host.getPlayerView());
                            if (surfaceFromView != null) {
                                float f = this.fps;
                                // A rate of zero or below is never sent, so an fps of 0 leaves the
                                // surface hint untouched.
                                if (f > 0.0f) {
                                    frameRateManager.requestFrameRate(surfaceFromView, f, false, false);
                                }
                            }
                        } else {
                            displayModeController.getClass();
                        }
                    } catch (Exception ignored) {
                    } catch (Throwable error) {
                        // pendingRunnable is cleared even when an Error escapes, so the controller
                        // never keeps a reference to a task that has already run.
                        framerateController.pendingRunnable = null;
                        throw error;
                    }
                    framerateController.pendingRunnable = null;
                    return;
                }
                framerateController.pendingRunnable = null;
                return;
            default:
                float rate = this.fps;
                FramerateController controller = this.controller;
                PlaylistCloner host = controller.host;
                // Mode 1 checks the generation first; a stale task clears pendingRunnable before
                // anything else.
                if (!controller.matchesGeneration(this.generation)) {
                    controller.pendingRunnable = null;
                    return;
                }
                FrameRateManager switcher = controller.displayModeSwitcher;
                // With no switcher, or with auto frame rate off, this returns and leaves
                // pendingRunnable, pendingLabel and pendingFps as they were.
                if (switcher == null || !switcher.autoFrameRateEnabled) {
                    return;
                }
                if (!host.isEpgLoaded()) {
                    controller.pendingRunnable = null;
                    return;
                }
                try {
                    controller.updateDeviceWorkaround(true);
                    DisplayModeController modeController = controller.activityHolder;
                    FrameRateManager currentSwitcher = controller.displayModeSwitcher;
                    if (currentSwitcher != null) {
                        Surface surface = AppUtils.getSurfaceFromView(modeController.host.getPlayerView());
                        if (surface != null && rate > 0.0f) {
                            currentSwitcher.requestFrameRate(surface, rate, false, false);
                        }
                    } else {
                        modeController.getClass();
                    }
                } catch (Exception ignored) {
                    // Pending label and fps are cleared only if they still describe this task's
                    // rate, compared exactly with Float.compare. For example, pendingFps 25.0
                    // against rate 25.0 clears both, while pendingFps 50.0 stays for its own task.
                    // The same check runs after success, after an Exception, and before an Error
                    // is rethrown.
                    if (controller.pendingLabel != null && Float.compare(controller.pendingFps, rate) == 0) {
                        controller.pendingLabel = null;
                        controller.pendingFps = 0.0f;
                    }
                } catch (Throwable error) {
                    if (controller.pendingLabel != null && Float.compare(controller.pendingFps, rate) == 0) {
                        controller.pendingLabel = null;
                        controller.pendingFps = 0.0f;
                    }
                    controller.pendingRunnable = null;
                    throw error;
                }
                if (controller.pendingLabel != null && Float.compare(controller.pendingFps, rate) == 0) {
                    controller.pendingLabel = null;
                    controller.pendingFps = 0.0f;
                }
                controller.pendingRunnable = null;
                return;
        }
    }

    /**
     * The label-then-fps argument order selects mode 1.
     */
    public ClearRefreshRateTask(FramerateController framerateController, long generation, String label, float fps) {
        this.mode = 1;
        this.controller = framerateController;
        this.generation = generation;
        this.fps = fps;
    }
}
