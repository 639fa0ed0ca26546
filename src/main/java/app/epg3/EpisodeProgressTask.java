/*
 * Runs one of two posted jobs, chosen by the constructor used. Mode 0 is built from a
 * FilmsActivity: when the loaded request is still current, it caches a page of items and hands it
 * to the adapter. Mode 1 is built from a VideoPlayerActivity and clears a stored episode progress
 * row in the database, unless the stored row is newer than the request timestamp. After that write
 * it asks SyncManager for a playback-progress sync, posts a StateGuardedTask back to the player
 * and sends a local episode_progress_updated broadcast. The fields are shared by both modes, so
 * what each one holds depends on the mode.
 */
package app.epg3;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.sync3.SyncManager;
import app.sync3.SyncScope;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class EpisodeProgressTask implements Runnable {
    /**
     * 0 selects the page-caching path; any other value, which the player constructor sets to 1,
     * selects the progress reset in the default branch of run.
     */
    public final int mode;
    public final BaseActivity activity;
    public final long firstId;
    public final long secondId;
    public final long timestamp;
    public final long extra;
    public final String episodeId;
    /**
     * Mode 0 stores the cache key String here and the page ArrayList in payloadB, while mode 1
     * stores the application Context here and the EpisodeEntity in payloadB, so every cast in run
     * must match the mode.
     */
    public final Object payloadA;
    public final Object payloadB;

    public EpisodeProgressTask(FilmsActivity activity, long firstId, long secondId, long timestamp,
            long extra, String episodeId, String payloadA, ArrayList payloadB) {
        this.mode = 0;
        this.activity = activity;
        this.firstId = firstId;
        this.secondId = secondId;
        this.timestamp = timestamp;
        this.extra = extra;
        this.episodeId = episodeId;
        this.payloadA = payloadA;
        this.payloadB = payloadB;
    }

    public EpisodeProgressTask(VideoPlayerActivity activity, Context appContext, long progressUserId,
            long progressPlaylistId, String episodeId, long updateTimestamp, EpisodeEntity episode, long showId) {
        this.mode = 1;
        this.activity = activity;
        this.payloadA = appContext;
        this.firstId = progressUserId;
        this.secondId = progressPlaylistId;
        this.episodeId = episodeId;
        this.timestamp = updateTimestamp;
        this.payloadB = episode;
        this.extra = showId;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0: {
                // Cache and show the loaded page only if the request is still current
                FilmsActivity filmsActivity = (FilmsActivity)this.activity;
                String cacheKey = (String)this.payloadA;
                ArrayList pageItems = (ArrayList)this.payloadB;
                // All checks must pass or the result is discarded: firstId must equal
                // requestCounter's current value, isStillCurrent must accept secondId, timestamp
                // and extra, and episodeId must match the normalized contentType ignoring case.
                if(filmsActivity.requestCounter.get() == this.firstId && filmsActivity.isStillCurrent(this.secondId, this.timestamp, this.extra)) {
                if(this.episodeId.equalsIgnoreCase(FilmsActivity.normalizeContentType(filmsActivity.contentType))) {
                // The cache gets its own copy of the list, so later changes to pageItems do not
                // alter the cached page; updateAdapter receives an empty map as its second
                // argument.
                filmsActivity.pageCache.put(cacheKey, new ArrayList(pageItems));
                filmsActivity.updateAdapter(pageItems, new HashMap());
                }
                }
                return;
            }
            default: {
                // Reset stored progress unless it is newer than this request, then notify listeners
                VideoPlayerActivity playerActivity = (VideoPlayerActivity)this.activity;
                Context context = (Context)this.payloadA;
                String episodeId = this.episodeId;
                EpisodeEntity episode = (EpisodeEntity)this.payloadB;
                long showId = this.extra;
                ExecutorService executor = VideoPlayerActivity.backgroundExecutor;
                try {
                    AppDatabase database = AppDatabase.getInstance(context);
                    // -1 in either id means there is no user or playlist, and then nothing is read
                    // or written.
                    if(this.firstId != -1L && this.secondId != -1L) {
                        try {
                            EpisodeProgressEntity progress = database.episodeProgressDao().findProgress(this.firstId, this.secondId, episodeId);
                            long updateTimestamp = this.timestamp;
                            try {
                                // Returns without writing when no row exists, when the row's
                                // updatedAt is later than this request (the newer change wins), or
                                // when progress is already zero or less and the row is not
                                // watched. Example: stored updatedAt 2000 against request
                                // timestamp 1500 keeps the row; updatedAt 1000 with progress 4000
                                // gets reset.
                                if(progress != null && progress.updatedAt > updateTimestamp || progress == null || progress.getProgress() <= 0L && !progress.isWatched()) {
                                    return;
                                }

                                progress.setProgress(0L);
                                progress.setWatched(false);
                                progress.setLastWatchedDate(new Date(updateTimestamp));
                                progress.updatedAt = updateTimestamp;
                                progress.isDeleted = false;
                                // dirty marks the row as locally changed before requestSync below
                                // asks for a PLAYBACK_PROGRESS sync of this user and playlist;
                                // isDeleted is cleared so the reset row is live again.
                                progress.dirty = true;
                                database.episodeProgressDao().updateProgress(progress);
                                SyncManager.getInstance(context).requestSync(this.firstId, this.secondId, SyncScope.PLAYBACK_PROGRESS, false);
                                // loadEpisodeProgress runs here on the task's thread after the
                                // update, and its result travels inside the StateGuardedTask that
                                // postIfAlive hands to the player.
                                playerActivity.postIfAlive(new StateGuardedTask(playerActivity, episode, showId, this.firstId, this.secondId, playerActivity.loadEpisodeProgress(episode)));
                                // Listeners receive the reset state: progress 0, isWatched false,
                                // the stored duration, and the request timestamp as updatedAt.
                                Intent intent = new Intent("episode_progress_updated");
                                intent.putExtra("episodeId", episodeId);
                                intent.putExtra("progress", 0L);
                                intent.putExtra("duration", progress.getDuration());
                                intent.putExtra("isWatched", false);
                                intent.putExtra("userId", this.firstId);
                                intent.putExtra("playlistId", this.secondId);
                                intent.putExtra("updatedAt", updateTimestamp);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                return;
                            }
                            catch(Exception e) {
                                Log.e("EpisodeProgressTask", "Failed to reset progress for episode " + episodeId, e);
                                return;
                            }
                        }
                        catch(Exception unused_ex) {
                            return;
                        }
                    }
                }
                catch(Exception unused_ex) {
                }

                return;
            }
        }
    }
}
