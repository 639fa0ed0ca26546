/*
 * Holds a list and an int count in final fields set once by the constructor.
 */
package stalker;

import java.util.List;

public final class IndexedList {
    public final List items;
    public final int count;

    public IndexedList(List items, int count) {
        this.items = items;
        this.count = count;
    }
}
