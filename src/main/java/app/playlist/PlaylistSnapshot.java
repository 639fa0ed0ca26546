/*
 * Holds a title, a more-pages flag and a read-only copy of the items. Later changes to the
 * caller's list do not show here, and a null list throws.
 */
package app.playlist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PlaylistSnapshot {
    public final boolean hasMore;
    public final List items;
    public final String title;

    public PlaylistSnapshot(String title, List items, boolean hasMore) {
        this.hasMore = hasMore;
        this.items = Collections.unmodifiableList(new ArrayList<>(items));
        this.title = title;
    }
}
