package app.content;

import app.ui.ListPair;

import java.util.function.Supplier;

/**
 * Hands back a search result found in MyWaveLookup's shared cache, so that a cache hit completes
 * on the search executor like a fresh search.
 */
public final class CachedSearchSupplier implements Supplier {
    public final MyWaveLookup lookup;
    public final long userId;
    public final ListPair result;

    public CachedSearchSupplier(MyWaveLookup lookup, long userId, ListPair result) {
        this.lookup = lookup;
        this.userId = userId;
        this.result = result;
    }

    @Override
    public Object get() {
        return result;
    }
}
