// Members of PlaylistSyncTask that cannot compile here, set apart as they are, out of the build.
// Kinds 0 and 1 (the FilmsActivity constructors): nothing in this tree builds them; their bodies call AppDatabase.runAsync,
// channelSyncDao, categoryCleanupDao, contentCleanupDao, filmSyncDao and serieSyncDao, which AppDatabase has under no name.
// The end of kind 2 (built by IntroPlaylistImportTask): its recovered body writes the changed group keys and tag types through
// AppDatabase.syncStateDao() (updateSyncTime, recordTagChanges, recordSyncEvent), a DAO that AppDatabase and its schema have
// under no name; those statements stand here (only the lines that moved) and kind 2 applies the group batch that the tree has.
package app.epg3;

import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import app.error.ExceptionThrowers;
import app.sync3.PlaylistKey;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Runnable whose work is picked by kind. The two public constructors take the same six values, but
 * the position of force relative to the database argument decides the kind. Target and source are
 * stored as Object and cast back in run.
 */
public final class PlaylistSyncTaskUnbuiltKinds implements Runnable {
    public final Object target;
    public final boolean force;
    public final Object source;
    public final long playlistId;
    public final long userId;
    public final boolean includeSeries;
    /**
     * Only 0 or 1 is ever set here, and run does nothing for any other value.
     */
    public final int kind;

    public PlaylistSyncTaskUnbuiltKinds(FilmsActivity target, AppDatabase source, boolean force, long playlistId, long userId, boolean includeSeries) {
        this.kind = 0;
        this.target = target;
        this.source = source;
        this.force = force;
        this.playlistId = playlistId;
        this.userId = userId;
        this.includeSeries = includeSeries;
    }

    public PlaylistSyncTaskUnbuiltKinds(FilmsActivity target, boolean force, AppDatabase source, long playlistId, long userId, boolean includeSeries) {
        this.kind = 1;
        this.target = target;
        this.force = force;
        this.source = source;
        this.playlistId = playlistId;
        this.userId = userId;
        this.includeSeries = includeSeries;
    }

    @Override
    public final void run() {
        switch (kind) {
    case 0: {
        FilmsActivity activity = (FilmsActivity) target;
        AppDatabase database = (AppDatabase) source;
        DecelerateInterpolator interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
        // This branch deletes nothing itself. It hands a PlaylistSyncTask to database.runAsync
        // with force placed before the database, the same argument order that selects kind 1 in
        // this class.
        database.runAsync(new PlaylistSyncTask(activity, force, database, playlistId, userId, includeSeries));
        return;
    }
    case 1: {
        FilmsActivity activity = (FilmsActivity) target;
        AppDatabase database = (AppDatabase) source;
        DecelerateInterpolator interpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
        // Login is checked before the work, between the movie and series phases, and after both. A
        // failed check ends in ExceptionThrowers.throwIllegalState.
        if (activity.isLoggedIn()) {
            long playlistId = this.playlistId;
            long userId = this.userId;
            // With force, the movie side of this playlist and user is cleared: channel sync rows,
            // films, and category and content cleanup rows of type "MOVIE". The film DAO takes
            // userId first, while the other DAOs take playlistId first.
            if (force) {
                database.channelSyncDao().deleteByPlaylistUser(playlistId, userId);
                database.filmDao().deleteByPlaylist(userId, playlistId);
                database.categoryCleanupDao().deleteByPlaylistUserAndType(playlistId, userId, "MOVIE");
                database.contentCleanupDao().deleteByPlaylistUserAndType(playlistId, userId, "MOVIE");
            }
            if (activity.isLoggedIn()) {
                // The series side is cleared only with includeSeries. Category and content cleanup
                // each run twice, once for "SERIE" and once for "EPISODE".
                if (includeSeries) {
                    database.filmSyncDao().deleteByPlaylistUser(playlistId, userId);
                    database.serieSyncDao().deleteByPlaylistUser(playlistId, userId);
                    database.serieDao().deleteForUser(userId, playlistId);
                    database.categoryCleanupDao().deleteByPlaylistUserAndType(playlistId, userId, "SERIE");
                    database.categoryCleanupDao().deleteByPlaylistUserAndType(playlistId, userId, "EPISODE");
                    database.contentCleanupDao().deleteByPlaylistUserAndType(playlistId, userId, "SERIE");
                    database.contentCleanupDao().deleteByPlaylistUserAndType(playlistId, userId, "EPISODE");
                }
                // This last check runs after the deletions. A logout while they ran still ends in
                // the throw, and the rows already deleted stay deleted.
                if (!activity.isLoggedIn()) {
                    ExceptionThrowers.throwIllegalState();
                }
            } else {
                ExceptionThrowers.throwIllegalState();
            }
        } else {
            ExceptionThrowers.throwIllegalState();
        }
        return;
    }
        }
    }

    // The end of kind 2's run, after the group batch that stays in PlaylistSyncTask.
    static void recordSyncChanges(AppDatabase database2, HashSet changedTagTypes, HashSet changedGroupKeys, long userId, long playlistId) {
            // Nothing is written when both sets are empty. Otherwise one timestamp, now, is shared
            // by every write below.
            if (!changedTagTypes.isEmpty() || !changedGroupKeys.isEmpty()) {
                long now = System.currentTimeMillis();

                // Each changed key updates the sync time under its own userId, playlistId and
                // sourceKey, not under the userId and playlistId parameters.
                for (Iterator keyIter = changedGroupKeys.iterator(); keyIter.hasNext(); ) {
                    Object keyAny = keyIter.next();
                    PlaylistKey changedKey = (PlaylistKey) keyAny;
                    database2.syncStateDao().updateSyncTime(
                            changedKey.userId,
                            changedKey.playlistId,
                            now,
                            changedKey.sourceKey
                    );
                }

                if (!changedTagTypes.isEmpty()) {
                    // The tag changes are recorded against every playlist of the user. Null
                    // entries and ids of 0 or less are skipped.
                    ArrayList playlistIdsForUser = new ArrayList();
                    List userPlaylists = database2.playlistDao().findByUser(userId);

                    for (Iterator userPlaylistIter = userPlaylists.iterator(); userPlaylistIter.hasNext(); ) {
                        Object userPlaylistAny = userPlaylistIter.next();
                        PlaylistEntity userPlaylist = (PlaylistEntity) userPlaylistAny;
                        if (userPlaylist != null && userPlaylist.playlistId > 0L) {
                            playlistIdsForUser.add(Long.valueOf(userPlaylist.playlistId));
                        }
                    }

                    // With no usable playlist, the given playlistId stands in. If that id is also
                    // 0 or less, the list stays empty and is passed on empty.
                    if (playlistIdsForUser.isEmpty() && playlistId > 0L) {
                        playlistIdsForUser.add(Long.valueOf(playlistId));
                    }

                    // Each tag type gets two writes: recordTagChanges with the whole id list, then
                    // recordSyncEvent with true and false. For example, 2 tag types over 3
                    // playlists make 4 calls.
                    for (Iterator tagTypeIter = changedTagTypes.iterator(); tagTypeIter.hasNext(); ) {
                        Object tagTypeAny = tagTypeIter.next();
                        String tagType = (String) tagTypeAny;
                        database2.syncStateDao().recordTagChanges(userId, now, tagType, playlistIdsForUser);
                        database2.syncStateDao().recordSyncEvent(userId, now, tagType, true, false);
                    }
                }
            }
    }
}
