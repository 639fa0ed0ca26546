package app.content;

import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

/**
 * What a catalog lookup found for one title: the matching films or series, whether one matched by
 * TMDB id, and the artwork taken from the matches.
 */
public final class LookupOutcome {
    public final List items;
    public final boolean exactMatch;
    public final String poster;
    public final String backdrop;

    public LookupOutcome(List items, boolean exactMatch, String poster, String backdrop) {
        this.items = items == null ? Collections.emptyList() : items;
        this.exactMatch = exactMatch;
        this.poster = poster;
        this.backdrop = backdrop;
    }

    public boolean hasItems() {
        return !items.isEmpty();
    }

    public boolean hasArtwork() {
        return !TextUtils.isEmpty(poster) || !TextUtils.isEmpty(backdrop);
    }
}
