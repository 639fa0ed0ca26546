package app.epg3;

import com.albevo.wave_iptv.GroupListFragment;

/**
 * One row of the group list: the shown name, the names it came from, its order (current and
 * saved), the item count (negative when unknown) and its accent colour.
 */
public final class GroupItem {
    public String name;
    public String originalName;
    public String customName;
    public final long id;
    public int position;
    public int originalPosition;
    public final int count;
    public final boolean isCustom;
    public final String colorHex;
    public final boolean hasCustomColor;
    public boolean renamed;
    public boolean selected;
    public boolean isSystemGroup;
    public boolean isSynced;

    public GroupItem(String name, String originalName, String customName, long id, int position,
                     int originalPosition, int count, boolean isCustom, String colorHex) {
        this.name = name;
        this.originalName = originalName;
        this.customName = customName;
        this.id = id;
        this.position = position;
        this.originalPosition = originalPosition;
        this.count = count;
        this.isCustom = isCustom;
        this.colorHex = colorHex;
        this.hasCustomColor = colorHex != null && !colorHex.trim().isEmpty();
        this.renamed = GroupListFragment.namesDiffer(originalName, customName);
    }
}
