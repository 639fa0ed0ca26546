package search;

import com.albevo.wave_iptv.GlobalSearchActivity;

import java.util.Comparator;

/**
 * Orders global search results for one query: the best match for the query first, and among equal
 * matches the more popular one first. Equal on both keeps the list order.
 */
public final class SearchComparator implements Comparator {
    public final GlobalSearchActivity activity;
    public final String query;

    public SearchComparator(GlobalSearchActivity activity, String query) {
        this.activity = activity;
        this.query = query;
    }

    @Override
    public int compare(Object left, Object right) {
        int byMatch = Integer.compare(GlobalSearchActivity.matchScore(right, query),
                GlobalSearchActivity.matchScore(left, query));
        if (byMatch != 0) {
            return byMatch;
        }
        return Double.compare(GlobalSearchActivity.popularityOf(right), GlobalSearchActivity.popularityOf(left));
    }
}
