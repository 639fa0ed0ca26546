/*
 * Stores a playlist id, a name that is never null, and its own copy of the given item list.
 */
package app.epg3;

import java.util.ArrayList;

public final class PlaylistGroupsSnapshot {
    public final long id;
    public final String name;
    public final ArrayList items;

    public PlaylistGroupsSnapshot(long id, String name, ArrayList items) {
        this.id = id;
        this.name = name != null ? name : "";
        this.items = new ArrayList<>(items);
    }
}
