package collect;

import com.google.common.collect.ImmutableMap;

/**
 * The presized map builder of the copied multimap builder (PinnedListStore.toImmutableMap), over
 * Guava's public ImmutableMap.Builder.
 */
public final class MapBuilder {
    private final ImmutableMap.Builder<Object, Object> builder;

    public MapBuilder(int expectedSize) {
        this.builder = ImmutableMap.builderWithExpectedSize(expectedSize);
    }

    public MapBuilder put(Object key, Object value) {
        builder.put(key, value);
        return this;
    }

    // A duplicate key throws when throwIfDuplicateKeys is set; otherwise the last value is kept.
    public ImmutableMap<Object, Object> build(boolean throwIfDuplicateKeys) {
        return throwIfDuplicateKeys ? builder.buildOrThrow() : builder.buildKeepingLast();
    }
}
