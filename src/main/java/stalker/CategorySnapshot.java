/*
 * Captures an immutable, comparable picture of one content type's categories in a PlaylistStore,
 * so a refresh can tell whether anything changed. loadSnapshot copies each group into a
 * GroupSnapshot and the category map into a sorted map. equals then compares the data flag, the
 * group list in order, and the map.
 */
package stalker;

import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public final class CategorySnapshot {
    public final boolean valid;
    public final List<GroupSnapshot> groups;
    public final Map<String, String> byCategory;

    public CategorySnapshot(
            Map<String, String> map,
            List<GroupSnapshot> groups,
            boolean valid
    ) {
        this.valid = valid;
        this.groups = groups;
        this.byCategory = map;
    }

    public static CategorySnapshot loadSnapshot(
            PlaylistStore catalog,
            String type
    ) {
        ListResult source = catalog.getCategoryGroups(type);
        ArrayList<GroupSnapshot> snapshots = new ArrayList<>();
        // Without data the group list stays empty and the snapshot is marked not valid.
        if (source.hasData) {
            List<?> values = PlaylistStore.toArrayList(source.items);
            for (Object value : values) {
                // Every item must be a GroupEntity, or the cast throws. Null entries are skipped.
                GroupEntity group = (GroupEntity) value;
                if (group != null) {
                    snapshots.add(new GroupSnapshot(group));
                }
            }
        }
        // The category map is copied into a natural-order TreeMap, so a null key throws. The copy
        // is sorted and independent of later changes to the store's map.
        return new CategorySnapshot(
                Collections.unmodifiableMap(new TreeMap<>(catalog.getCategoryMap(type))),
                Collections.unmodifiableList(snapshots),
                source.hasData
        );
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CategorySnapshot)) return false;
        CategorySnapshot that = (CategorySnapshot) o;
        return valid == that.valid
                && groups.equals(that.groups)
                && byCategory.equals(that.byCategory);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(valid, groups, byCategory);
    }
}
