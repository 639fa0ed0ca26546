/*
 * Immutable holder for two lists, the first an ArrayList and the second any List.
 */
package app.content;

import java.util.ArrayList;
import java.util.List;

public final class ListPair {
    public final ArrayList first;
    public final List second;

    public ListPair(ArrayList first, List second) {
        this.first = first;
        this.second = second;
    }
}
