package app.epg3;

/**
 * Work SearchResultAdapter posts to its main handler or RecyclerView. Kind 0 re-checks the
 * profile (SearchResultAdapter.onProfileChanged), kind 2 resumes the detail queue after an empty
 * key. Kind 1 (scheduleRefresh) is not written: nothing in its caller shows what it refreshes.
 */
public final class AdapterTask implements Runnable {
    public final SearchResultAdapter adapter;
    public final int kind;

    public AdapterTask(SearchResultAdapter adapter, int kind) {
        this.adapter = adapter;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                SearchResultAdapter.onProfileChanged(this.adapter);
                break;
            case 2:
                this.adapter.processQueue();
                break;
            default:
                break;
        }
    }
}
