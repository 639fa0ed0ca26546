/*
 * Immutable record of a playlist url, its items and a creation time.
 */
package app.content;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PlaylistData {
    public final String url;
    public final List<Object> items;
    public final long createdAt;

    public PlaylistData(long createdAt, String url, List<Object> items) {
        this.createdAt = createdAt;
        this.items = items;
        this.url = url;
    }

    /**
     * Unlike the first constructor, which keeps the caller's list, this one stores an unmodifiable
     * copy, so later changes to the passed list do not show here.
     */
    public PlaylistData(Uri uri, List<Object> items, long createdAt) {
        this.url = uri.toString();
        this.items = Collections.unmodifiableList(new ArrayList<Object>(items));
        this.createdAt = createdAt;
    }
}
