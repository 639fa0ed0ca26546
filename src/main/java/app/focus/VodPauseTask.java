package app.focus;

/**
 * The VOD pause overlay's posted steps. Kind 0 runs refresh() on the main looper for a call made
 * from another thread; kind 1 is the recheck posted for when a seek's hold ends, which decides
 * again whether the overlay shows.
 */
public final class VodPauseTask implements Runnable {
    public final VodPauseController controller;
    public final int kind;

    public VodPauseTask(VodPauseController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            controller.refresh();
        } else {
            controller.update();
        }
    }
}
