/*
 * Models one row of a list that mixes group headers, built from a GroupEntity, with item rows,
 * built from a position, id, name and checked state. The two static factories fill only the fields
 * their kind uses and leave the rest null, false or zero. compositeKey builds a string key from
 * two ids.
 */
package app.epg3;

import com.albevo.wave_iptv.entity.GroupEntity;

/**
 * Immutable row model: either a group (kind 0) or an item (kind 1).
 */
public final class GroupRow {
    public final int kind;
    public final long id;
    public final String name;
    public final boolean checked;
    public final int position;
    public final GroupEntity group;

    public GroupRow(int kind, long id, String name, boolean checked, int position, GroupEntity group) {
        this.kind = kind;
        this.id = id;
        this.name = name;
        this.checked = checked;
        this.position = position;
        this.group = group;
    }

    public static String compositeKey(long first, long second) {
        // The two ids are joined with a colon; e.g. 5 and 12 give "5:12".
        return first + ":" + second;
    }

    public static GroupRow ofGroup(GroupEntity entity) {
        // Group rows copy the entity's playlist id into id and leave the name null.
        return new GroupRow(0, entity.getPlaylistId(), null, false, 0, entity);
    }

    public static GroupRow ofItem(int position, long id, String name, boolean checked) {
        return new GroupRow(1, id, name, checked, position, null);
    }

    public final long getId() {
        // A group with a playlist id other than -1 reports that id; a group with -1, or any item
        // row, falls back to the stored id.
        return group != null && group.getPlaylistId() != -1 ? group.getPlaylistId() : id;
    }

    public final boolean isItem() {
        return kind == 1;
    }
}
