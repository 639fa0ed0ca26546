/*
 * Turns SearchIndexManager.shouldAbort into a BooleanSupplier that returns true whenever
 * shouldAbort(id) is false, asking the source again on every call.
 */
package app.core;

import java.util.function.BooleanSupplier;

public final class InvertedBooleanSupplier implements BooleanSupplier {
    @Override
    public boolean getAsBoolean() {
        return !this.source.shouldAbort(this.id);
    }
    public final SearchIndexManager source;
    public final long id;
    public final int kind;
    public InvertedBooleanSupplier(SearchIndexManager source, long id, int kind) {
        this.kind = kind;
        this.source = source;
        this.id = id;
    }
}
