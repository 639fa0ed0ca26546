package app.adapters;

/**
 * Posted by {@link ServerUrlAdapter#focusItem} after it scrolled to a row that was not laid out
 * yet or refused focus: tries the same row and focus code again as the next attempt.
 */
public final class FocusRestoreTask implements Runnable {
    public final ServerUrlAdapter adapter;
    public final long itemId;
    public final int requestedFocus;
    public final int attempt;

    public FocusRestoreTask(ServerUrlAdapter adapter, long itemId, int requestedFocus, int attempt) {
        this.adapter = adapter;
        this.itemId = itemId;
        this.requestedFocus = requestedFocus;
        this.attempt = attempt;
    }

    @Override
    public final void run() {
        // The attempt grows by one, so focusItem falls back to the list once its retries are used up.
        adapter.focusItem(requestedFocus, attempt + 1, itemId);
    }
}
