// Kinds of FilmsRankingComparator that nothing in this tree builds and that cannot compile here (RatingEntry here is a class that exists nowhere in this package); set apart as they are, out of the build.
// Mode 0 is never constructed: the callers pass mode 1 (SearchEngine.java:306) or use the section constructor (mode 2, TraktSectionBuilder.java:598).
package app.epg3;

import com.albevo.wave_iptv.FilmsActivity;

import java.util.Comparator;
import java.util.HashMap;

public final class FilmsRankingComparatorUnbuiltKinds implements Comparator {
    public final int mode;
    public final Object primary;
    public final Object secondary;

    public FilmsRankingComparatorUnbuiltKinds(Object owner, Object extra, int mode) {
        this.mode = mode;
        this.primary = owner;
        this.secondary = extra;
    }

    @Override
    public int compare(Object x, Object y) {
        switch (mode) {
            case 0 -> {
                // order by the map entry value (descending), then by the activity's fallback comparison
                FilmsActivity self = (FilmsActivity) primary;
                HashMap ratingMap = (HashMap) secondary;

                RatingEntry entryX = (RatingEntry) ratingMap.get(FilmsActivity.buildEntityKey2(x));
                RatingEntry entryY = (RatingEntry) ratingMap.get(FilmsActivity.buildEntityKey2(y));

                // An item with no map entry counts as 0, so under the descending order it comes
                // after items with positive values.
                long vx = (entryX != null) ? entryX.id : 0L;
                long vy = (entryY != null) ? entryY.id : 0L;

                // The arguments are swapped to give descending order; ties fall through to
                // compareFallback.
                int cmp = Long.compare(vy, vx);
                return (cmp == 0) ? self.compareFallback(x, y) : cmp;
            }
            default -> {
                return 0;
            }
        }
    }
}
