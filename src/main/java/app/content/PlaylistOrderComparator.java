package app.content;

import com.albevo.wave_iptv.FilmsActivity;

import java.util.Comparator;
import java.util.Map;

/**
 * Comparateur à deux usages : soit il trie des identifiants selon leur rang dans la table
 * (puis par identifiant croissant, les valeurs nulles ou absentes passant en dernier),
 * soit il délègue la comparaison à {@link FilmsActivity}.
 */
public final class PlaylistOrderComparator implements Comparator {
    /**
     * Mode 0 ranks ids by the table; any other mode hands each pair to
     * FilmsActivity.compareByOrder with the same table.
     */
    public final int mode;
    public final Map order;

    public PlaylistOrderComparator(FilmsActivity activity, Map order) {
        mode = 1;
        this.order = order;
    }

    /**
     * @param order Le rang de chaque identifiant
     */
    public PlaylistOrderComparator(Map order) {
        mode = 0;
        this.order = order;
    }

    @Override
    public int compare(Object first, Object second) {
        switch (mode) {
            case 0: {
                Long left = (Long) first;
                Long right = (Long) second;
                // An id that is null or missing from the table gets Integer.MAX_VALUE, so it sorts
                // after every ranked id.
                int leftOrder = left != null
                        ? (Integer) order.getOrDefault(left, Integer.MAX_VALUE)
                        : Integer.MAX_VALUE;
                int rightOrder = right != null
                        ? (Integer) order.getOrDefault(right, Integer.MAX_VALUE)
                        : Integer.MAX_VALUE;
                if (leftOrder != rightOrder) {
                    return Integer.compare(leftOrder, rightOrder);
                }
                // Equal ranks fall back to the id itself, with null as Long.MAX_VALUE: among
                // unranked values, 3 and 7 come before null.
                long leftId = left != null ? left : Long.MAX_VALUE;
                long rightId = right != null ? right : Long.MAX_VALUE;
                return Long.compare(leftId, rightId);
            }
            default:
                return FilmsActivity.compareByOrder(first, second, false, order);
        }
    }
}
