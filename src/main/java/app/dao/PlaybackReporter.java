/*
 * Sends one playback report for a session as a SyncJob. run checks that the owner is ready and the
 * session matches, obtains and saves a media reference, drops duplicate or redundant reports using
 * the last-report fields stored on the shared PlaybackSession, enqueues queue items chosen by
 * action and progress, then records the report on the session and schedules a background sync.
 * Every exception is caught and recorded as an error code on the owner, and run always returns
 * null.
 */
package app.dao;

import android.content.Context;
import android.os.SystemClock;

import androidx.leanback.widget.GeneralHelpers;

import app.ui.PlaybackSession;
import app.ui.StreamKey;

import com.albevo.wave_iptv.simkl.SimklSyncWorker;

public final class PlaybackReporter implements SyncJob {
    public final PlaybackSession session;
    public final String contentType;
    public final String contentId;
    public final String contentTitle;
    public final long positionMs;
    public final long durationMs;
    public final Integer seasonNumber;
    public final Integer episodeNumber;
    public final String action;
    public final double progressPercent;
    public final long positionSec;
    public final boolean showCompleted;

    public PlaybackReporter(PlaybackSession session, String contentType, String contentId, String contentTitle, long positionMs, long durationMs, Integer seasonNumber, Integer episodeNumber, String action, double progressPercent, long positionSec, boolean showCompleted) {
        this.session = session;
        this.contentType = contentType;
        this.contentId = contentId;
        this.contentTitle = contentTitle;
        this.positionMs = positionMs;
        this.durationMs = durationMs;
        this.seasonNumber = seasonNumber;
        this.episodeNumber = episodeNumber;
        this.action = action;
        this.progressPercent = progressPercent;
        this.positionSec = positionSec;
        this.showCompleted = showCompleted;
    }

    @Override
    public final Object run() {
        String contentType = this.contentType;
        String contentId = this.contentId;
        String contentTitle = this.contentTitle;
        long positionMs = this.positionMs;
        long durationMs = this.durationMs;
        Integer seasonNumber = this.seasonNumber;
        Integer episodeNumber = this.episodeNumber;
        String action = this.action;
        double progressPercent = this.progressPercent;
        PlaybackSession session = this.session;
        StreamKey key = (StreamKey) session.streamKey;
        SyncManager owner = (SyncManager) session.owner;
        try {
            owner.ensureReady();
            owner.checkSession(key);
            SyncManager owner2 = (SyncManager) session.owner;
            StreamKey key2 = (StreamKey) session.streamKey;
            MediaRef ref = GeneralHelpers.V(owner2, key2, contentType, contentId, contentTitle, positionMs, durationMs, seasonNumber, episodeNumber);
            // The reference is saved before the episode check, so a rejected report still leaves
            // its binding stored.
            GeneralHelpers.Companion.saveBinding(owner, key, ref);
            // Any type but movie needs an episode number; the thrown error is caught below and
            // recorded as its code.
            if (!"movie".equals(contentType) && episodeNumber == null) {
                throw new SyncApiException("episode_required");
            }
            String temp = ref.fullKey();
            // comp joins the media key, action and progress, e.g. "K:pause:42.5", so the same
            // action at another progress is not a duplicate.
            String comp = temp + ":" + action + ":" + progressPercent;
            long now = SystemClock.elapsedRealtime();
            // Skip an identical report sent less than two seconds ago
            if (((String) session.lastReportKey).equals(comp) && now - session.lastReportAt < 2000L) {
                return null;
            }
            // A start repeating the previous start for the same media is dropped whatever its
            // progress, as is a pause right after a stop below.
            if ("start".equals(action) && (temp.equals((String) session.lastMediaKey) && "start".equals((String) session.lastAction))) {
                return null;
            }
            if ("pause".equals(action) && (temp.equals((String) session.lastMediaKey) && "stop".equals((String) session.lastAction))) {
                return null;
            }
            SimklSyncQueue simklQueue = new SimklSyncQueue(owner);
            // A stop passes showCompleted as its completion flag; a pause is also sent as
            // playback_stop but with the flag forced false.
            if ("stop".equals(action)) {
                Boolean isComplete = this.showCompleted;
                StreamKey key4 = (StreamKey) session.streamKey;
                simklQueue.enqueue(key4, ref, "playback_stop", progressPercent, positionSec, false, false, isComplete);
            } else if ("pause".equals(action) && progressPercent >= 0.0d) {
                StreamKey key5 = (StreamKey) session.streamKey;
                simklQueue.enqueue(key5, ref, "playback_stop", progressPercent, positionSec, false, false, Boolean.FALSE);
            } else if (progressPercent >= 0.0d) {
                simklQueue.enqueue((StreamKey) session.streamKey, ref, "playback_".concat(action), progressPercent, positionSec, false, false, null);
            }
            // A stop flagged completed below 80 percent also queues a separate watched item with
            // zero progress.
            if ("stop".equals(action) && this.showCompleted && progressPercent < 80.0d) {
                StreamKey key6 = (StreamKey) session.streamKey;
                simklQueue.enqueue(key6, ref, "watched", 0.0d, positionSec, false, false, null);
            }
            // Negative progress still updates the session and schedules sync below, after
            // recording this error code.
            if (progressPercent < 0.0d) {
                owner.recordError(key, "unknown_playback_duration");
            }
            // Only reports that passed the filters update the session, so skipped ones never
            // restart the two-second window.
            session.lastMediaKey = temp;
            session.lastAction = action;
            session.lastReportKey = comp;
            session.lastReportAt = now;
            Context context = owner.context;
            // With KEEP, WorkManager leaves already pending unique work in place instead of
            // replacing it; syncAsync is also started directly.
            SimklSyncWorker.enqueueSync(androidx.work.ExistingWorkPolicy.KEEP, key.ownerId, 0L, context);
            owner.syncAsync(key.ownerId);
            return null;
        } catch (Exception e) {
            owner.recordError(key, SyncApiException.errorCodeOf(e));
            return null;
        }
    }
}
