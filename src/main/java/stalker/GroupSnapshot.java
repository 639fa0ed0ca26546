/*
 * Immutable value copy of a GroupEntity's fields, used to detect whether a category refresh
 * changed any group. Null strings are stored as empty strings, so equals and hashCode never meet
 * null and a null name equals an empty one.
 */
package stalker;

import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.Objects;

public final class GroupSnapshot {
    public final long id;
    public final long playlistId;
    public final String categoryId;
    public final String originalName;
    public final String customName;
    public final String type;
    public final int order;
    public final boolean visible;
    public final boolean custom;
    public final boolean allPlaylists;
    public final String accentColor;
    public final String syncUuid;
    public final long syncUpdatedAt;

    /**
     * Each getter is read once, so later edits to the entity do not affect the snapshot.
     */
    public GroupSnapshot(GroupEntity group) {
        this.id = group.getId();
        this.playlistId = group.getPlaylistId();
        this.categoryId = group.getCategoryId() == null ? "" : group.getCategoryId();
        this.originalName = group.getOriginalName() == null ? "" : group.getOriginalName();
        this.customName = group.getCustomName() == null ? "" : group.getCustomName();
        this.type = group.getType() == null ? "" : group.getType();
        this.order = group.getOrder();
        this.visible = group.isVisible();
        this.custom = group.isCustom();
        this.allPlaylists = group.isAllPlaylists();
        this.accentColor = group.getAccentColor() == null ? "" : group.getAccentColor();
        this.syncUuid = group.getSyncUuid() == null ? "" : group.getSyncUuid();
        this.syncUpdatedAt = group.getSyncUpdatedAt();
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GroupSnapshot)) return false;
        GroupSnapshot that = (GroupSnapshot) o;
        // Every field takes part, including the sync metadata, so a change only to syncUpdatedAt
        // still counts as different.
        return id == that.id
                && playlistId == that.playlistId
                && order == that.order
                && visible == that.visible
                && custom == that.custom
                && allPlaylists == that.allPlaylists
                && syncUpdatedAt == that.syncUpdatedAt
                && categoryId.equals(that.categoryId)
                && originalName.equals(that.originalName)
                && customName.equals(that.customName)
                && type.equals(that.type)
                && accentColor.equals(that.accentColor)
                && syncUuid.equals(that.syncUuid);
    }

    @Override
    public final int hashCode() {
        // Hashes exactly the fields equals compares, keeping the two consistent.
        return Objects.hash(id, playlistId, categoryId, originalName, customName, type,
                order, visible, custom, allPlaylists, accentColor, syncUuid, syncUpdatedAt);
    }
}
