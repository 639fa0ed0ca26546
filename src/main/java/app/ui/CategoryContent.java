/*
 * Immutable settings for one category row. The constructor normalizes its inputs: page 0 becomes
 * 1, null genre and actor lists become empty lists, and a null kind becomes MOVIE. Readers
 * therefore never see null lists, a null kind or a zero page, though a negative page is kept as
 * given.
 */
package app.ui;

import java.util.Collections;
import java.util.List;

public final class CategoryContent {
    public final List actors;
    public final boolean enabled;
    public final List genres;
    public final String label;
    public final ContentType kind;
    public final int page;

    public CategoryContent(boolean enabled, String label, int page, List genres, List actors, ContentType kind) {
        int i;
        this.enabled = enabled;
        this.label = label;
        if (page == 0) {
            i = 1;
        } else {
            i = page;
        }
        this.page = i;
        if (genres == null) {
            genres = Collections.emptyList();
        }
        this.genres = genres;
        if (actors == null) {
            actors = Collections.emptyList();
        }
        this.actors = actors;
        if (kind == null) {
            kind = ContentType.MOVIE;
        }
        this.kind = kind;
    }
}
