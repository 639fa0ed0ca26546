package collect;

import com.google.common.collect.ImmutableMap;

/**
 * The list multimap PinnedListStore.toImmutableMap builds: each key's immutable value list, and
 * the total number of values over all keys.
 */
public class ListMultimap {
    public final ImmutableMap<Object, Object> map;
    public final int size;

    public ListMultimap(ImmutableMap<Object, Object> map, int size) {
        this.map = map;
        this.size = size;
    }
}
