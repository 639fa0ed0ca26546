/*
 * Holds a group list, its lookup map, a count and a separate copy of another list. empty() returns
 * an instance with empty collections and a zero count.
 */
package app.epg3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GroupSnapshot {
    public final List items;
    public final Map index;
    public final int count;
    public final ArrayList copy;

    public GroupSnapshot(ArrayList items, HashMap index, int count, List copy) {
        this.items = items;
        this.index = index;
        // Negative counts are clamped, so -3 is stored as 0.
        this.count = Math.max(0, count);
        // copy is duplicated into a new list, while items and index keep the caller's references.
        this.copy = new ArrayList(copy);
    }

    public static GroupSnapshot empty() {
        return new GroupSnapshot(new ArrayList(), new HashMap(), 0, new ArrayList());
    }
}
