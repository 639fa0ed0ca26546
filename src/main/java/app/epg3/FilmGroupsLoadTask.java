/*
 * Background runnable that loads a playlist's film groups and posts the results to the
 * FilmsActivity main handler. The constructor overload used sets the type. Type 0 looks up the
 * playlist, posts a first group snapshot, then posts a second one from buildGroupSnapshot, so the
 * screen gets two results in order. Type 1 loads groups once and posts an EpisodeProgressTask with
 * them. Exceptions in either path are swallowed, so a failure leads to fewer posts, not a crash.
 */
package app.epg3;

import android.view.animation.DecelerateInterpolator;

import app.epg3.PlaylistGroupsSnapshot;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.ArrayList;
import java.util.Collections;

public final class FilmGroupsLoadTask implements Runnable {
    public final int type;
    public final FilmsActivity activity;
    public final long playlistId;
    public final long categoryId;
    public final String query;
    public final long readyToDownloadMessageId;
    public final long timeMachineCutoffUtc;
    public final String sortOrder;

    /**
     * Type 1 constructor, with playlistId second and sortOrder last.
     */
    public FilmGroupsLoadTask(FilmsActivity filmsActivity, long playlistId, long categoryId, String query, long readyToDownloadMessageId, long timeMachineCutoffUtc, String sortOrder) {
        this.type = 1;
        this.activity = filmsActivity;
        this.playlistId = playlistId;
        this.categoryId = categoryId;
        this.query = query;
        this.readyToDownloadMessageId = readyToDownloadMessageId;
        this.timeMachineCutoffUtc = timeMachineCutoffUtc;
        this.sortOrder = sortOrder;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                FilmsActivity filmsActivity = this.activity;
                // In type 0, categoryId serves as the playlist lookup key, as the second argument
                // to getGroups, and as the first argument of PlaylistGroups.
                long bundles = this.categoryId;
                String str2 = this.sortOrder;
                long j = this.readyToDownloadMessageId;
                long utcTimestampMillis = this.timeMachineCutoffUtc;
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                AppDatabase db;
                PlaylistEntity playlist;
                try {
                    db = AppDatabase.getInstance(filmsActivity.getApplicationContext());
                    playlist = db.playlistDao().findByKey(bundles);
                } catch (Exception unused) {
                    return;
                }
                String query = this.query;
                long playlistId2 = this.playlistId;
                try {
                    PlaylistGroupsSnapshot groupsSnapshot;
                    // A missing playlist still produces a snapshot, with null groups and an empty
                    // map, so the UI is still told the load finished.
                    if (playlist == null) {
                        groupsSnapshot = new PlaylistGroupsSnapshot(null, Collections.emptyMap());
                    } else {
                        ArrayList filmGroups = filmsActivity.loadGroups(db, query, playlistId2, bundles, db.groupDao().getGroups(playlistId2, bundles));
                        // An empty group list becomes a null PlaylistGroups, not an empty one.
                        PlaylistGroups playlistGroups = !filmGroups.isEmpty() ? new PlaylistGroups(bundles, FilmsActivity.getPlaylistDisplayName(playlist), filmGroups) : null;
                        groupsSnapshot = new PlaylistGroupsSnapshot(playlistGroups, Collections.emptyMap());
                    }
                    // The first snapshot is posted with flag 0 before buildGroupSnapshot runs, so
                    // the UI can show it while the second one, flag 1, is being built.
                    filmsActivity.mainHandler.post(new GroupFilmsLoadTask(filmsActivity, query, playlistId2, bundles, str2, j, utcTimestampMillis, groupsSnapshot, 0));
                    PlaylistGroupsSnapshot q0 = filmsActivity.buildGroupSnapshot(playlistId2, bundles, db, query);
                    filmsActivity.mainHandler.post(new GroupFilmsLoadTask(filmsActivity, query, playlistId2, bundles, str2, j, utcTimestampMillis, q0, 1));
                } catch (Exception unused2) {
                }
                return;
            default:
                FilmsActivity filmsActivity2 = this.activity;
                long id = this.playlistId;
                long id2 = this.categoryId;
                String str3 = this.query;
                long readyToDownloadMessageId = this.readyToDownloadMessageId;
                long utcTimestampMillis2 = this.timeMachineCutoffUtc;
                String str4 = this.sortOrder;
                DecelerateInterpolator decelerateInterpolator2 = FilmsActivity.DECELERATE_INTERPOLATOR;
                try {
                    AppDatabase database = AppDatabase.getInstance(filmsActivity2.getApplicationContext());
                    // Unlike type 0, this path does no playlist lookup; getGroups receives
                    // playlistId and categoryId directly.
                    ArrayList filmGroups2 = filmsActivity2.loadGroups(database, str3, id, id2, database.groupDao().getGroups(id, id2));
                    filmsActivity2.mainHandler.post(new EpisodeProgressTask(filmsActivity2, readyToDownloadMessageId, utcTimestampMillis2, id, id2, str3, str4, filmGroups2));
                } catch (Exception unused3) {
                }
                return;
        }
    }

    /**
     * Type 0 constructor, with query second and sortOrder fifth. It differs from the type 1
     * overload only in argument order.
     */
    public FilmGroupsLoadTask(FilmsActivity filmsActivity, String query, long playlistId, long categoryId, String sortOrder, long readyToDownloadMessageId, long timeMachineCutoffUtc) {
        this.type = 0;
        this.activity = filmsActivity;
        this.query = query;
        this.playlistId = playlistId;
        this.categoryId = categoryId;
        this.sortOrder = sortOrder;
        this.readyToDownloadMessageId = readyToDownloadMessageId;
        this.timeMachineCutoffUtc = timeMachineCutoffUtc;
    }
}
