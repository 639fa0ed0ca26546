/*
 * Runs one deferred step on a SearchResultAdapter, chosen by the action code passed to the
 * constructor.
 */
package app.epg3;

public final class ControllerActionRunnable implements Runnable {
    public final int action;
    public final SearchResultAdapter owner;

    public ControllerActionRunnable(SearchResultAdapter owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0 -> SearchResultAdapter.onProfileChanged(owner);
            // Code 1 ends one in-flight job and clears the busy flag before processQueue runs
            // again; any other code only resumes the queue.
            case 1 -> {
                owner.inFlight--;
                owner.queueBusy = false;
                owner.processQueue();
            }
            default -> owner.processQueue();
        }
    }
}
