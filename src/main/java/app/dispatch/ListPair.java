/*
 * Two lists held together as a fixed pair, set once at construction.
 */
package app.dispatch;

import java.util.List;

public final class ListPair {
    public final List first;
    public final List second;

    public ListPair(List first, List second) {
        this.first = first;
        this.second = second;
    }
}
