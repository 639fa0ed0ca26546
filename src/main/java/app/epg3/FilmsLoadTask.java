/*
 * Applies the result of a film-group load back on the activity. Before committing, it checks that
 * the playlist, stream and category still match the activity's current load, and that no newer
 * request has started. A stale load drops its cache entry and is queued again, while a superseded
 * request goes back through tryLoadGroups. Mode 0 commits the items directly, and any other mode
 * also caches a copy under key first.
 */
package app.epg3;

import app.sports.IdFilter;
import com.albevo.wave_iptv.FilmsActivity;

import java.util.ArrayList;
import java.util.HashMap;

public final class FilmsLoadTask implements Runnable {
    public final FilmsActivity activity;
    public final long playlistId;
    public final long streamId;
    public final long categoryId;
    public final String key;
    public final String title;
    public final long position;
    public final boolean autoPlay;
    public final Runnable onDone;
    public final long requestId;
    public final IdFilter info;
    public final ArrayList items;
    public final int mode;
    public FilmsLoadTask(FilmsActivity activity, long playlistId, long streamId, long categoryId, String key, String title, long position, boolean autoPlay, Runnable onDone, long requestId, IdFilter info, ArrayList items, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.playlistId = playlistId;
        this.streamId = streamId;
        this.categoryId = categoryId;
        this.key = key;
        this.title = title;
        this.position = position;
        this.autoPlay = autoPlay;
        this.onDone = onDone;
        this.requestId = requestId;
        this.info = info;
        this.items = items;
    }
    @Override
    public void run() {
        switch (mode) {
            case 0:
            FilmsActivity filmsActivity = this.activity;
            // A mismatch means the selection has moved on, so the entry under key is removed and a
            // stale page is not served later. Requeuing is skipped once the activity is finishing
            // or destroyed.
            if (!filmsActivity.isCurrentLoad(this.playlistId, this.streamId, this.categoryId)) {
                filmsActivity.pageCache.remove(this.key);
                if (!filmsActivity.isFinishing() && !filmsActivity.isDestroyed()) {
                    filmsActivity.queueLoad(this.title, this.position, this.autoPlay, this.onDone);
                }
                return;
            }
            // requestSequence is static and shared across loads. For example, if this task carries
            // requestId 4 but the sequence has reached 5, these items are discarded and loading is
            // retried with info.
            if (FilmsActivity.requestSequence.get() != this.requestId) {
                filmsActivity.tryLoadGroups(this.title, this.position, this.autoPlay, this.onDone, this.info);
                return;
            }
            filmsActivity.commitGroups(this.items, this.title, this.autoPlay, this.position, this.onDone);
            filmsActivity.onGroupsCommitted(this.playlistId, this.streamId, this.title);
            return;
            default:
            FilmsActivity filmsActivity2 = this.activity;
            HashMap pageCache = filmsActivity2.pageCache;
            if (!filmsActivity2.isCurrentLoad(this.playlistId, this.streamId, this.categoryId)) {
                pageCache.remove(this.key);
                if (!filmsActivity2.isFinishing() && !filmsActivity2.isDestroyed()) {
                    filmsActivity2.queueLoad(this.title, this.position, this.autoPlay, this.onDone);
                }
                return;
            }
            if (FilmsActivity.requestSequence.get() != this.requestId) {
                filmsActivity2.tryLoadGroups(this.title, this.position, this.autoPlay, this.onDone, this.info);
                return;
            }
            // A new ArrayList is stored, so later changes to the items list passed to commitGroups
            // don't alter the cached page, and the reverse also holds.
            pageCache.put(this.key, new ArrayList(this.items));
            filmsActivity2.commitGroups(this.items, this.title, this.autoPlay, this.position, this.onDone);
            // Both branches notify onGroupsCommitted only after commitGroups has run, and only on
            // the path where the items were accepted.
            filmsActivity2.onGroupsCommitted(this.playlistId, this.streamId, this.title);
            return;
        }
    }
}
