/*
 * Two-step Runnable for opening a films group. Mode 0 clears pendingCallback, records this id as
 * lastFetchId and hands checkGroupAndRun a mode 1 copy of itself plus a FilmsIdActionTask for the
 * same id; mode 1 clears lastFetchId if it still matches and loads the group through loadContent2.
 */
package app.epg3;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

public final class FilmsGroupTask implements Runnable {
    public final int mode;
    public final FilmsActivity activity;
    public final long id;
    public final GroupEntity group;
    public final String title;
    public final String label;
    public final long playlistId;

    public FilmsGroupTask(FilmsActivity activity, long id, GroupEntity group, String title, String label, long playlistId, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.id = id;
        this.group = group;
        this.title = title;
        this.label = label;
        this.playlistId = playlistId;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                this.activity.pendingCallback = null;
                this.activity.lastFetchId = this.id;
                FilmsActivity filmsActivity = this.activity;
                GroupEntity group = this.group;
                // The id is boxed for checkGroupAndRun and unboxed again when passed to the
                // FilmsGroupTask constructor, which takes a long.
                Long boxedId = this.id;
                filmsActivity.checkGroupAndRun(group, false, boxedId, new FilmsGroupTask(filmsActivity, boxedId, this.group, this.title, this.label, this.playlistId, 1), new FilmsIdActionTask(filmsActivity, boxedId, 1));
                return;
            }
            default: {
                FilmsActivity filmsActivity = this.activity;
                long currentId = filmsActivity.lastFetchId;
                long loadingId = this.id;
                if (currentId == loadingId) {
                    filmsActivity.lastFetchId = 0L;
                }
                // Only the group's id comes from the entity; playlistId, title and label are the
                // values captured at construction.
                this.activity.loadContent2(this.group.getId(), this.playlistId, this.title, this.label);
                return;
            }
        }
    }
}
