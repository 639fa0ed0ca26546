package settings;

/**
 * Posted by the slide-in of an integration screen. Kind 1 ends the open of page, if the open
 * generation is still the panel's current one.
 */
public final class DelayedRunnable implements Runnable {
    public final int kind;
    public final IntegrationPanel panel;
    public final int page;
    public final int generation;

    public DelayedRunnable(IntegrationPanel panel, int page, int generation, int kind) {
        this.kind = kind;
        this.panel = panel;
        this.page = page;
        this.generation = generation;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1:
                this.panel.finishShow(this.page, this.generation);
                return;
            default:
                return;
        }
    }
}
