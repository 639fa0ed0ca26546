/*
 * Section kinds for synced lists, plus the order of sections shown for each content type.
 */
package trakt.sync;

import java.util.ArrayList;
import java.util.Arrays;

public enum ListType {
    WATCHLIST, CONTINUE_WATCHING, START_WATCHING, HISTORY,
    RECOMMENDED, TRENDING, POPULAR, UPCOMING, FAVORITES, WATCHED, PLAYBACK_PROGRESS;

    /**
     * TV gets eight sections led by CONTINUE_WATCHING; any other type, null included, gets seven
     * led by PLAYBACK_PROGRESS. Neither list includes FAVORITES or WATCHED, and each call returns
     * a new mutable list.
     */
    public static ArrayList sectionsFor(app.ui.ContentType type) {
        if (type == app.ui.ContentType.TV) {
            return new ArrayList(Arrays.asList(CONTINUE_WATCHING, START_WATCHING, WATCHLIST, HISTORY, RECOMMENDED, TRENDING, POPULAR, UPCOMING));
        }
        return new ArrayList(Arrays.asList(PLAYBACK_PROGRESS, WATCHLIST, HISTORY, RECOMMENDED, TRENDING, POPULAR, UPCOMING));
    }
}
