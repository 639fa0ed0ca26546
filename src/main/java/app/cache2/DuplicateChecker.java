/*
 * Groups playlist records by positive updatedAt and keeps the per-key width merge in ranksByKey.
 * It records in conflictByKey whether each group's two orderings disagree. Records that are null
 * or have no positive update time are skipped and get no entry.
 */
package app.cache2;

import app.content.IntKeyExtractor;
import app.epg3.PlaylistRecord;
import app.groupmenu.MergeOp;
import app.ui.EntityMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DuplicateChecker {
    public final HashMap ranksByKey;
    public final HashMap conflictByKey;
    /**
     * Rank order for records in one group; ties are broken by the title from ResultMapper(0)
     * before the final key.
     */
    public static final Comparator rankComparator = Comparator.comparingInt(
            new IntKeyExtractor(11)).thenComparingInt(new IntKeyExtractor(12)).
            thenComparing(new EntityMapper(29)).thenComparingInt(new IntKeyExtractor(13));
    public final HashMap cache;
    /**
     * Id order for the same group; a null title sorts as the empty string.
     */
    public static final Comparator idComparator = Comparator.comparingInt(new
            IntKeyExtractor(14)).thenComparing(new ResultMapper(0)).
            thenComparingInt(new IntKeyExtractor(15));

    public DuplicateChecker(List list) {
        this.conflictByKey = new HashMap();
        this.ranksByKey = new HashMap();
        this.cache = new HashMap();
        HashMap groups = new HashMap();

        for (PlaylistRecord record : (List<PlaylistRecord>) list) {
            if (record == null) {
                continue;
            }
            Long updatedAt = record.updatedAt;
            if (updatedAt == null || updatedAt <= 0L) {
                continue;
            }
            ((List) groups.computeIfAbsent(updatedAt, new ResultMapper(1))).add(record);
            int width = record.width;
            if (width >= 0) {
                // Only non-negative widths are merged, so a group of all-negative widths has no
                // ranksByKey entry.
                this.ranksByKey.merge(updatedAt, width, new MergeOp(2));
            }
        }

        // A group sharing one update time conflicts when its rank order and id order disagree
        for (Map.Entry entry : (Set<Map.Entry>) groups.entrySet()) {
            List members = (List) entry.getValue();
            boolean conflict = false;
            // A group with a single record never conflicts but still gets a false entry.
            if (members.size() >= 2) {
                boolean anyNegativeHeight = false;
                boolean anyUsableWidth = false;
                for (Object member : members) {
                    PlaylistRecord state = (PlaylistRecord) member;
                    anyNegativeHeight |= state.height < 0;
                    anyUsableWidth |= state.width >= 0;
                }
                // If any member has a negative height, the orderings are not compared; the group
                // conflicts only when some member has a usable width.
                if (anyNegativeHeight) {
                    conflict = anyUsableWidth;
                } else {
                    ArrayList byRank = new ArrayList(members);
                    ArrayList byId = new ArrayList(members);
                    byRank.sort(rankComparator);
                    byId.sort(idComparator);
                    // Compares sortIndex position by position; for example, a rank order with
                    // sortIndex [2, 1] against an id order of [1, 2] differs at index 0, so the
                    // group is a conflict.
                    for (int i = 0; i < byRank.size(); i++) {
                        if (((PlaylistRecord) byRank.get(i)).sortIndex != ((PlaylistRecord) byId.get(i)).sortIndex) {
                            conflict = true;
                            break;
                        }
                    }
                }
            }
            this.conflictByKey.put(entry.getKey(), conflict);
        }
    }
}
