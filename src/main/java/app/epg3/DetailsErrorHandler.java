package app.epg3;

import java.util.function.Function;

/**
 * The failure handler of a series details fetch of the search results (SearchResultAdapter
 * fetchSerieDetails, kind 1), the series twin of InfoMapper's failure branch for films: the key
 * is released so the same item can be requested again and the adapter's delayed refresh is
 * scheduled. The result is always null.
 */
public final class DetailsErrorHandler implements Function {
    public final SearchResultAdapter adapter;
    public final String key;
    public final int kind;

    public DetailsErrorHandler(SearchResultAdapter adapter, String key, int kind) {
        this.adapter = adapter;
        this.key = key;
        this.kind = kind;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        this.adapter.fetchingKeys.remove(this.key);
        this.adapter.scheduleRefresh();
        return null;
    }
}
