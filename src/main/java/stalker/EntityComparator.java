/*
 * Chooses one ordering by kind and applies it to both arguments, casting them to the type that
 * ordering expects, so arguments of another type throw ClassCastException. Most orderings compare
 * one numeric field, and several reverse it to put larger values first.
 */
package stalker;

import android.text.TextUtils;

import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.GroupSyncTombstoneEntity;

import java.util.Comparator;
import java.util.Objects;

import app.sync3.PlaylistRecord;
import app.sync3.PlaylistSource;
import app.watchnext.ProgressBundle;
import app.watchnext.WatchNextRef;
import trakt.sync.SyncItem;

public final class EntityComparator implements Comparator {
    public final int kind;

    public EntityComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (this.kind) {
            case 0:
                // Arguments are swapped, so series with more seasons come first: 5 seasons sorts
                // before 2.
                return Integer.compare(((SerieEntity) b).seasonCount, ((SerieEntity) a).seasonCount);
            case 1:
                PlaylistRecord left = (PlaylistRecord) a;
                PlaylistRecord right = (PlaylistRecord) b;
                // Null records sort after non-null ones.
                if (left == null) {
                    return 1;
                }
                if (right == null) {
                    return -1;
                }
                int order = Integer.compare(left.sortOrder, right.sortOrder);
                if (order != 0) {
                    return order;
                }
                // Ties on sortOrder fall back to managedId with null treated as empty, so a null
                // id sorts before "a".
                String leftId = left.managedId == null ? "" : left.managedId;
                return leftId.compareTo(right.managedId != null ? right.managedId : "");
            case 2:
                GroupEntity leftGroup = (GroupEntity) a;
                GroupEntity rightGroup = (GroupEntity) b;
                int orderCompare = Integer.compare(leftGroup.order, rightGroup.order);
                // Equal order values are broken by id, so (order 1, id 9) comes before (order 1,
                // id 12).
                return orderCompare != 0 ? orderCompare : Long.compare(leftGroup.id, rightGroup.id);
            case 3:
                GroupSyncTombstoneEntity leftTombstone = (GroupSyncTombstoneEntity) a;
                GroupSyncTombstoneEntity rightTombstone = (GroupSyncTombstoneEntity) b;
                // Reversed arguments put the most recently updated tombstone first.
                return Long.compare(rightTombstone.updatedAt, leftTombstone.updatedAt);
            case 4:
                PlaylistSource leftSource = (PlaylistSource) a;
                PlaylistSource rightSource = (PlaylistSource) b;
                // Sorts by priority (held in revision), lowest value first.
                return Integer.compare(leftSource.revision, rightSource.revision);
            case 5:
                java.util.Map.Entry leftEntry = (java.util.Map.Entry) a;
                java.util.Map.Entry rightEntry = (java.util.Map.Entry) b;
                // Null entries or null keys throw NullPointerException, and keys must be mutually
                // Comparable.
                Objects.requireNonNull(leftEntry);
                Objects.requireNonNull(rightEntry);
                Comparable key1 = (Comparable) leftEntry.getKey();
                Comparable key2 = (Comparable) rightEntry.getKey();
                key1.getClass();
                key2.getClass();
                return key1.compareTo(key2);
            case 7:
                WatchNextRef leftRef = (WatchNextRef) a;
                WatchNextRef rightRef = (WatchNextRef) b;
                // Sorts by the added time (held in contentId), newest first.
                return Long.compare(rightRef.contentId, leftRef.contentId);
            // Every kind not matched above, including 6, orders progress bundles by progressId,
            // largest first.
            default:
                ProgressBundle leftBundle = (ProgressBundle) a;
                ProgressBundle rightBundle = (ProgressBundle) b;
                return Long.compare(rightBundle.progressId, leftBundle.progressId);
        }
    }
}
