package app.epg3;

/**
 * Describes a favorite change for a film or series item.
 */
public final class FavoriteChange {
    public final long groupId;
    public final long itemId;
    public final int kind;
    public final boolean isFavorite;

    public FavoriteChange(long groupId, int kind, long itemId, boolean isFavorite) {
        this.groupId = groupId;
        this.itemId = itemId;
        this.kind = kind;
        this.isFavorite = isFavorite;
    }

    /** True when concrete IDs were supplied (not a catch-all). */
    public final boolean hasIds() {
        // -1 in either id marks a catch-all change.
        return groupId != -1L && itemId != -1L;
    }

    /** True when this change matches the given adapter item. */
    public final boolean matches(int itemKind, long itemGroupId, long itemItemId) {
        // kind must always match. Only a change that has both ids also needs groupId and itemId
        // equal to the item's.
        if (kind != itemKind) return false;
        if (!hasIds()) return true; // catch-all
        return groupId == itemGroupId && itemId == itemItemId;
    }
}
