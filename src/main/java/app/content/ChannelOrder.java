package app.content;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToLongFunction;

/**
 * Precomputed sort order index. Maps entity key → display position.
 * Built from a ranked list of keys; null, non-positive and repeated keys are skipped.
 */
public final class ChannelOrder {
    public final Map<Long, Integer> indexByKey;

    public ChannelOrder(List<Long> ranked) {
        var index = new HashMap<Long, Integer>();
        for (var key : ranked) {
            // Example: [5, null, 3, 5, -1, 8] gives {5=0, 3=1, 8=2}. A repeated key keeps its
            // first rank.
            if (key == null || key <= 0L || index.containsKey(key)) continue;
            index.put(key, index.size());
        }
        indexByKey = java.util.Collections.unmodifiableMap(index);
    }

    /**
     * Sorts items after position [fromIndex] according to their position in this index.
     *
     * @return new sorted list, or the original list if already in order
     */
    public List sortTail(
            List items,
            int fromIndex,
            ToLongFunction keyExtractor) {
        // Returns the same list instance when there is nothing to reorder.
        if (indexByKey.isEmpty() || items.size() < 2) return items;

        var copy = new ArrayList<Object>(items);
        // fromIndex is clamped into 0..size, so out-of-range values never throw.
        int safe = Math.max(0, Math.min(fromIndex, copy.size()));
        Comparator<Object> byOrder = Comparator.comparingInt(item ->
                indexByKey.getOrDefault(keyExtractor.applyAsLong(item), Integer.MAX_VALUE));

        copy.subList(safe, copy.size()).sort(byOrder);

        // Return original if sort made no difference
        for (int i = safe; i < items.size(); i++) {
            // Elements are compared by identity, not equals.
            if (items.get(i) != copy.get(i)) return copy;
        }
        return items;
    }
}
