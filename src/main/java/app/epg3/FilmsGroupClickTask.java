/*
 * Runnable that loads a films group in FilmsActivity, with mode fixed by the constructor used: the
 * first sets 1, the one taking the group before the title sets 0. Mode 0 resolves the group's
 * title and loads through loadContent2; mode 1 clears the fetch marker and loads through
 * loadContent only if the request is still current.
 */
package app.epg3;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

public final class FilmsGroupClickTask implements Runnable {
    public final int mode;
    public final FilmsActivity activity;
    public final long id;
    public final long playlistId;
    public final String title;
    public final GroupEntity group;

    public FilmsGroupClickTask(FilmsActivity activity, long id, long playlistId, String title, GroupEntity group) {
        this.mode = 1;
        this.activity = activity;
        this.id = id;
        this.playlistId = playlistId;
        this.title = title;
        this.group = group;
    }

    @Override
    public final void run() {
        int i = mode;
        GroupEntity group = this.group;
        switch (i) {
            case 0: {
                FilmsActivity filmsActivity = this.activity;
                String groupTitle = filmsActivity.getGroupTitle(group);
                this.activity.loadContent2(this.id, this.playlistId, groupTitle, this.title);
                return;
            }
            default: {
                FilmsActivity filmsActivity = this.activity;
                // lastFetchId is cleared only if it still holds this task's id, so a newer fetch
                // that replaced it keeps its marker.
                long currentId = filmsActivity.lastFetchId;
                long loadingId = this.id;
                if (currentId == loadingId) {
                    filmsActivity.lastFetchId = 0L;
                }
                if (this.activity.isCurrentRequest(this.playlistId, this.title)) {
                    // group is dereferenced here, so mode 1 needs a non-null group; playlistId and
                    // title serve only for the currency check.
                    this.activity.loadContent(group.getId(), group.getPlaylistId(), this.activity.groupDisplayName(group), FilmsActivity.toFilterName(group.getType()));
                    return;
                }
                return;
            }
        }
    }

    public FilmsGroupClickTask(FilmsActivity activity, long id, GroupEntity group, String title, long playlistId) {
        this.mode = 0;
        this.activity = activity;
        this.id = id;
        this.group = group;
        this.title = title;
        this.playlistId = playlistId;
    }
}
