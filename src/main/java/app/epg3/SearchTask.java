package app.epg3;

/**
 * DebouncedSearch's queued search (kind 0, the only kind its callers build): when it runs on the
 * main handler and is still the search of the current query, it marks the owner as searching and
 * fetches one page on the owner's executor (SearchPageOrTimelineScrollTask mode 0), keeping the future in
 * pendingFuture so a newer query can cancel it.
 */
public final class SearchTask implements Runnable {
    public final DebouncedSearch owner;
    public final boolean replace;
    public final long version;
    public final int kind;

    public SearchTask(DebouncedSearch owner, boolean replace, long version, int kind) {
        this.owner = owner;
        this.replace = replace;
        this.version = version;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                DebouncedSearch search = this.owner;
                if (search.pendingTask == this) {
                    search.pendingTask = null;
                }
                // A cancel or a newer query has raised the version: this search is outdated.
                if (search.cancelled || this.version != search.version) {
                    return;
                }
                search.searching = true;
                // A new query starts at the first page; a load-more goes on after the rows loaded
                // so far (retryCount, which TaskRunnable kind 0 raises with each page).
                int offset = this.replace ? 0 : search.retryCount;
                search.pendingFuture = search.executor.submit(
                        new SearchPageOrTimelineScrollTask(search, search.query, offset, this.version, this.replace));
                return;
            }
            default:
                // No other kind is built.
                return;
        }
    }
}
