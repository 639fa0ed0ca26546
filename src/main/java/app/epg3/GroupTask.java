/*
 * Runs a group action for the films screen, selected by mode. Mode 0 loads a group's content as
 * series or films. Mode 1 syncs a single visibility entry for the group, removes it from the
 * cache, and reports success or failure on the UI thread. Any other mode passes a new mode 0 task
 * to checkGroupAndRun.
 */
package app.epg3;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

public final class GroupTask implements Runnable {
    public final FilmsActivity activity;
    public final GroupEntity group;
    public final long playlistId;
    public final int mode;
    public GroupTask(int mode, long playlistId, FilmsActivity activity, GroupEntity group) {
        this.mode = mode;
        this.activity = activity;
        this.group = group;
        this.playlistId = playlistId;
    }
    @Override
    public void run() {
        switch (mode) {
            case 0:
            FilmsActivity filmsActivity = this.activity;
            // Only the exact type "SERIE" selects series; any other value, including null, loads
            // films.
            String content_type = "SERIE".equals(group.getType()) ? "series" : "films";
            filmsActivity.loadContent(group.getId(), this.playlistId, filmsActivity.getGroupTitle(group), content_type);
            return;
            case 1:
            long playlistId = this.playlistId;
            FilmsActivity filmsActivity2 = this.activity;
            if (!filmsActivity2.isLoggedIn()) {
                filmsActivity2.runOnUiThread(new FilmsGroupActionTask(filmsActivity2, group, 8));
            } else {
                boolean success = false;
                try {
                    // Login is checked again right before the write. A failure here posts mode 9
                    // and returns without posting a result task.
                    if (!filmsActivity2.isLoggedIn()) {
                        filmsActivity2.runOnUiThread(new FilmsGroupActionTask(filmsActivity2, group, 9));
                        return;
                    } else {
                        app.sync3.GroupSyncCoordinator syncManager3 = new app.sync3.GroupSyncCoordinator(filmsActivity2.database);
                        // The entity is built from this task's playlistId, the group id and false,
                        // while the sync also receives the group's own playlist id.
                        syncManager3.syncGroupsForUser(java.util.Collections.singletonList(new com.albevo.wave_iptv.entity.GroupVisibilityEntity(playlistId, group.getId(), false)), playlistId, group.getPlaylistId());
                        filmsActivity2.removeFromCache(group.getId());
                        success = true;
                    }
                } catch (Exception e) {}
                filmsActivity2.runOnUiThread(new androidx.fragment.app.ResultRunnable(filmsActivity2, success, group, 12));
            }
            return;
            default:
            long playlistId2 = this.playlistId;
            FilmsActivity filmsActivity3 = this.activity;
            filmsActivity3.checkGroupAndRun(group, true, null, new GroupTask(0, playlistId2, filmsActivity3, group), null);
            return;
        }
    }
}
