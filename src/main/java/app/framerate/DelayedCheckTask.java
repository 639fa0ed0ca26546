/*
 * Runnable that PlaybackAnalyticsListener posts with a delay. When it runs, it acts only if the
 * FramerateController's generation still equals the one captured at posting, so checks queued for
 * earlier media are dropped. Mode 0 calls host.isEpgLoaded(). Any other mode calls
 * controller.retry().
 */
package app.framerate;

import app.core.PlaylistCloner;

public final class DelayedCheckTask implements Runnable {
    public final int mode;
    public final long generation;
    public final FramerateController controller;

    public DelayedCheckTask(FramerateController framerateController, long generation, int mode) {
        this.mode = mode;
        this.controller = framerateController;
        this.generation = generation;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                FramerateController framerateController = this.controller;
                PlaylistCloner playlistCloner = framerateController.host;
                if (framerateController.matchesGeneration(this.generation)) {
                    playlistCloner.isEpgLoaded();
                }
                return;
            default:
                FramerateController controller = this.controller;
                if (controller.matchesGeneration(this.generation)) {
                    controller.retry();
                    return;
                }
                return;
        }
    }
}
