package films.adapter;

/**
 * The delayed focus task of FilmAdapter: after the delay it shows the focused item's details
 * through {@link FilmAdapter#onItemFocused}, which drops it when the holder was rebound or the
 * data changed since it was posted. Kind 0 is posted on a rebind of a focused view, kind 1 by
 * FocusChangeListener when a poster gains focus.
 */
public final class DelayedItemFocusTask implements Runnable {
    public final FilmAdapter adapter;
    public final FilmViewHolder holder;
    public final Object item;
    public final long bindTime;
    public final long version;
    public final int kind;

    public DelayedItemFocusTask(FilmAdapter adapter, FilmViewHolder holder, Object item, long bindTime, long version, int kind) {
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
        this.bindTime = bindTime;
        this.version = version;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
            case 1:
                adapter.onItemFocused(holder, item, bindTime, version);
                break;
            default:
                break;
        }
    }
}
