package collect;

import com.google.common.collect.ImmutableMap;

/**
 * The shared empty list multimap: no keys, no values.
 */
public final class EmptyListMultimap extends ListMultimap {
    public static final EmptyListMultimap INSTANCE = new EmptyListMultimap();

    private EmptyListMultimap() {
        super(ImmutableMap.of(), 0);
    }
}
