/*
 * Pairs a read-only item list with a flag telling whether data was loaded. EMPTY is the shared
 * no-data case.
 */
package stalker;

import java.util.Collections;
import java.util.List;

public final class ListResult {
    public static final ListResult EMPTY = new ListResult(Collections.emptyList(), false);

    public final List<?> items;
    public final boolean hasData;

    public ListResult(List<?> items, boolean hasData) {
        this.hasData = hasData;
        this.items = Collections.unmodifiableList(PlaylistStore.toArrayList(items));
    }
}
