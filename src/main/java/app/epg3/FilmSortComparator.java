package app.epg3;

import com.albevo.wave_iptv.FilmsActivity;

import java.util.Comparator;

/** Comparator that delegates to FilmsActivity's ordering with a fixed direction flag. */
public final class FilmSortComparator implements Comparator {

    public final boolean isAsc;

    /**
     * Only the direction flag is kept.
     */
    public FilmSortComparator(FilmsActivity activity, boolean asc) {
        this.isAsc = asc;
    }

    @Override
    public int compare(Object o, Object o2) {
        // The order is decided by FilmsActivity.compareByOrder alone.
        return FilmsActivity.compareByOrder(o, o2, isAsc);
    }
}
