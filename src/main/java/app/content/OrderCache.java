/*
 * Holds one ChannelOrder per Long category id in a concurrent map; getIndex returns the shared
 * empty index for an unknown id, never null.
 */
package app.content;

import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

public abstract class OrderCache {
    public static final ChannelOrder emptyIndex = new ChannelOrder(Collections.emptyList());
    public static final java.util.concurrent.ConcurrentHashMap<Long, ChannelOrder> cache =
            new java.util.concurrent.ConcurrentHashMap<>();

    public static ChannelOrder getIndex(long categoryId) {
        return cache.getOrDefault(categoryId, emptyIndex);
    }

}
