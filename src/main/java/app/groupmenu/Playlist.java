/*
 * Immutable playlist record. Its item list is copied at construction and wrapped read-only, so
 * later changes to the caller's list do not show here.
 */
package app.groupmenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Playlist {
    public final List<MenuSnapshot> items;
    public final long id;
    public final String name;
    public final boolean hidden;
    public final boolean locked;
    public final long updatedAt;

    public Playlist(final long id, final String name, final List<MenuSnapshot> items, final boolean hidden, final boolean locked, final long updatedAt) {
        this.id = id;
        this.name = name;
        // A null items list throws NullPointerException here.
        this.items = Collections.unmodifiableList(new ArrayList<>(items));
        this.hidden = hidden;
        this.locked = locked;
        this.updatedAt = updatedAt;
    }

    public final MenuSnapshot findItemByPlaylistId(long playlistId) {
        for (MenuSnapshot item : items) {
            // Linear scan that returns the first match, or null when none matches. It compares the
            // playlistId from MenuSnapshot.copyPlaylist(item.playlist), not this playlist's own
            // id.
            if (MenuSnapshot.copyPlaylist(item.playlist).playlistId == playlistId) return item;
        }
        return null;
    }
}
