// Kinds of EntityComparator that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package stalker;

import android.text.TextUtils;

import java.util.Comparator;

import trakt.sync.SyncItem;

public final class EntityComparatorUnbuiltKinds implements Comparator {
    public final int kind;

    public EntityComparatorUnbuiltKinds(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (this.kind) {
            case 6:
                SyncItem leftItem = (SyncItem) a;
                SyncItem rightItem = (SyncItem) b;
                // A blank or whitespace-only name counts as missing, and names are compared after
                // trimming.
                String leftDate = leftItem.details.name != null && !leftItem.details.name.trim().isEmpty() ? leftItem.details.name.trim() : null;
                String rightDate = rightItem.details.name != null && !rightItem.details.name.trim().isEmpty() ? rightItem.details.name.trim() : null;
                // If both names are missing or equal, count decides. A missing name sorts last,
                // and other names sort in reverse string order.
                if (TextUtils.equals(leftDate, rightDate)) {
                    return Integer.compare(leftItem.count, rightItem.count);
                }
                if (TextUtils.isEmpty(leftDate)) {
                    return 1;
                }
                if (TextUtils.isEmpty(rightDate)) {
                    return -1;
                }
                int cmp = rightDate.compareTo(leftDate);
                if (cmp != 0) {
                    return cmp;
                }
                return Integer.compare(leftItem.count, rightItem.count);
        }
        return 0;
    }
}
