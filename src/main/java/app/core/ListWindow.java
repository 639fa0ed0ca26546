/*
 * Pairs a list with a count, and each of the four constructors picks the list and count in its own
 * way.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ListWindow {
    public final List items;
    public final int count;

    public ListWindow(List items, ArrayList arrayList, int count) {
        // A null list becomes an empty ArrayList and a negative count is clamped, so count -3 is
        // stored as 0.
        this.items = items != null ? items : new ArrayList();
        this.count = Math.max(0, count);
    }

    public ListWindow(ArrayList items, ArrayList arrayList) {
        this(items, arrayList, items.size());
    }

    /**
     * Holds a single null element with a count of 1.
     */
    public ListWindow() {
        this.count = 1;
        this.items = Collections.singletonList(null);
    }

    /**
     * Stores items exactly as given, including null, with a count of 0.
     */
    public ListWindow(ArrayList items) {
        this.count = 0;
        this.items = items;
    }
}
