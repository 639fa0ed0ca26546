/*
 * Runs a wrapped task for the video player. Kind 0 hands it to runWhenReady. Any other kind runs
 * it at once, unless the player is finishing or released, in which case the task is dropped
 * without running.
 */
package app.epg3;

import com.albevo.wave_iptv.VideoPlayerActivity;

public final class VideoPlayerTask implements Runnable {
    public final int kind;
    public final VideoPlayerActivity activity;
    public final Runnable runnable;

    public VideoPlayerTask(final VideoPlayerActivity activity, final Runnable runnable, final int kind) {
        this.kind = kind;
        this.activity = activity;
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        Runnable task = this.runnable;
        VideoPlayerActivity player = this.activity;
        switch (this.kind) {
            case 0: {
                player.runWhenReady(task);
                return;
            }
            default: {
                if (!player.isFinishingOrReleased()) {
                    task.run();
                    return;
                }
                return;
            }
        }
    }
}
