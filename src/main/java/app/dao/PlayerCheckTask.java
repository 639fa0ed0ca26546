package app.dao;

// Runnable posted by PlaybackWatcher to run a playback check or to finish the watch.
public final class PlayerCheckTask implements Runnable {
    public final PlaybackWatcher owner;
    public final int mode;     // 0 = finish(true), otherwise checkPlayback

    public PlayerCheckTask(PlaybackWatcher owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Mode 0 is the 2000ms timeout posted by checkPlayback; the constructor posts mode 1.
        if (mode == 0) {
            owner.finish(true);
        } else {
            owner.checkPlayback();
        }
    }
}
