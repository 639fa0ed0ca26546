/*
 * Renames or resets one group's name, then reports the outcome on the UI thread. It reads the
 * group from the fragment's database, writes the name, passes the single group id to
 * applyGroupChanges and, if the fragment is still attached to an activity, posts a
 * PlaylistImportTask carrying the success flag and the original arguments.
 */
package app.epg3;

import com.albevo.wave_iptv.GroupListFragment;
import com.albevo.wave_iptv.entity.GroupEntity;

import app.onboarding.callbacks.PlaylistImportTask;

import java.util.Collections;

public final class GroupRenameTask implements Runnable {
    public final GroupListFragment fragment;

    /**
     * ID-ul grupului modificat.
     */
    public final long groupId;

    /**
     * Indică dacă este vorba de grup custom.
     */
    public final boolean customOnly;

    /**
     *  nume introdus.
     */
    public final String newName;

    /**
     * ID-ul playlistului.
     */
    public final long playlistId;

    /**
     *  ID-ul sursei.
     */
    public final long sourceId;

    /**
     * refresh is passed through unchanged to the PlaylistImportTask posted after the update.
     */
    public final boolean refresh;

    /**
     *  constructorul clasei.
     */
    public GroupRenameTask(GroupListFragment fragment,
                           long groupId,
                           boolean customOnly,
                           String newName,
                           long playlistId,
                           long sourceId,
                           boolean refresh) {

        this.fragment = fragment;
        this.groupId = groupId;
        this.customOnly = customOnly;
        this.newName = newName;
        this.playlistId = playlistId;
        this.sourceId = sourceId;
        this.refresh = refresh;
    }

    @Override
    public void run() {

        boolean success;

        try {

            long now = System.currentTimeMillis();

            GroupEntity entity = fragment.db
                    .groupDao()
                    .getGroupById(groupId);

            // A custom group with customOnly set and a non-null name gets both names replaced
            // through a full updateGroup; any other non-null name goes through updateGroupName,
            // and a null name calls resetName.
            if (customOnly && entity != null && entity.isCustom() && newName != null) {

                entity.originalName = newName;
                entity.customName = newName;
                // syncUpdatedAt is forced forward: with now 1000 and a stored 1500 it becomes
                // 1501, so a clock behind the stored stamp still yields a newer value.
                entity.syncUpdatedAt = Math.max(now, entity.syncUpdatedAt + 1L);

                fragment.db.groupDao().updateGroup(entity);

            } else if (newName != null) {
                fragment.db.groupDao().updateGroupName(groupId, now, newName);
            } else {
                fragment.db.groupDao().resetName(groupId, now);
            }

            fragment.applyGroupChanges(playlistId, sourceId, Collections.singletonList(groupId));

            success = true;

        } catch (Exception exception) {
            // Any exception from the lookup, the update or applyGroupChanges becomes success false
            // instead of escaping the task.
            success = false;
        }

        // actualizez UI-ul pe firul principal
        if (fragment.isAdded()
                && fragment.getActivity() != null) {

            final boolean finalSuccess = success;

            // When the fragment is not added or has no activity, no result task is posted at all.
            fragment.getActivity().runOnUiThread(
                    new PlaylistImportTask(
                            fragment,
                            finalSuccess,
                            groupId,
                            newName,
                            customOnly,
                            refresh
                    )
            );
        }
    }
}
