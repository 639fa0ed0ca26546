/*
 * Pairs a group entity with an integer position; both fields are final and set once.
 */
package app.database.adapters;

import com.albevo.wave_iptv.entity.GroupEntity;

public final class GroupPosition {
    public final GroupEntity group;
    public final int position;

    public GroupPosition(GroupEntity group, int position) {
        this.group = group;
        this.position = position;
    }
}
