/*
 * Callback for a group picker that reports selection, editing or deletion of a GroupEntity, or
 * dismissal.
 */
package app.epg3;

import com.albevo.wave_iptv.entity.GroupEntity;

public interface GroupListener {
    void onDismiss();

    void onGroupDeleted(GroupEntity groupEntity);

    void onGroupEdited(GroupEntity groupEntity);

    void onGroupSelected(GroupEntity groupEntity);
}
