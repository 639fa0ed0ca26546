/*
 * Reports one playback progress event by queuing a scrobble outbox entry, after a series of guards
 * that can each end the task early and return null. The shared GroupLockCallback state carries the
 * repository and config. It also holds memory between runs: the source pinned at 80% or more with
 * its pending outbox entry, the last report key and its time, and the last stopped source and its
 * time. Failures inside each stage are caught and recorded through repository.setError instead of
 * being propagated.
 */
package app.privavia.sync;

import android.content.Context;
import android.os.SystemClock;

import app.dao.MediaLookupTask;
import app.groups.GroupLockCallback;
import app.onboarding.callbacks.LatencyCache;

import com.albevo.wave_iptv.privavia.persistence.PrivaViaOutboxEntity;

import integration.IntegrationStore;

public final class ScrobbleTask implements ThrowingTask {
    public final GroupLockCallback state;
    public final boolean durationKnown;
    public final long playlistId;
    public final long contentId;
    public final String mediaType;
    public final Integer season;
    public final Integer episode;
    public final String sourceKey;
    public final double progressPercent;
    public final String phase;
    public final String tmdbId;
    public final String imdbId;

    public ScrobbleTask(
            GroupLockCallback state,
            boolean durationKnown,
            long playlistId,
            long contentId,
            String mediaType,
            Integer season,
            Integer episode,
            String sourceKey,
            double progressPercent,
            String phase,
            String tmdbId,
            String imdbId) {
        this.state = state;
        this.durationKnown = durationKnown;
        this.playlistId = playlistId;
        this.contentId = contentId;
        this.mediaType = mediaType;
        this.season = season;
        this.episode = episode;
        this.sourceKey = sourceKey;
        this.progressPercent = progressPercent;
        this.phase = phase;
        this.tmdbId = tmdbId;
        this.imdbId = imdbId;
    }

    @Override
    public final Object run() {
        // Repository and config come from the shared state on each run, and later stages read them
        // again through the same fields.
        final GroupLockCallback outerState = this.state;
        final PrivaViaRepository repository = (PrivaViaRepository) outerState.afterUnlock;
        final LatencyCache config = (LatencyCache) outerState.activity;
        try {
            repository.checkSession(config);
            Context context = (Context) repository.context;
            repository.requirePremium();
            // Stops without recording an error when the state's userId no longer matches the
            // revision read for config.maxSize, or while a transition is recorded for it.
            if (outerState.userId != IntegrationStore.getRevision(context, config.maxSize)) return null;
            if (IntegrationStore.hasTransition(context, config.maxSize)) return null;
        } catch (Exception error) {
            repository.setError(config, PrivaViaRepository.errorCode(error));
            return null;
        }
        try {
            // Playback of unknown duration is logged through recordPlayback with a reason and is
            // not queued.
            if (!durationKnown) {
                repository.recordPlayback(playlistId, contentId, config, season, episode, mediaType, "unknown_playback_duration");
                return null;
            }
        } catch (Exception error) {
            repository.setError(config, PrivaViaRepository.errorCode(error));
            return null;
        }
        try {
            // For shows, season 0 passes but the episode must be at least 1. For example, season 2
            // episode 0 is recorded as invalid_episode.
            if (("show".equals(mediaType) && (season == null || season < 0 || episode == null || episode <= 0))) {
                repository.recordPlayback(playlistId, contentId, config, season, episode, mediaType, "invalid_episode");
                return null;
            }
        } catch (Exception error) {
            repository.setError(config, PrivaViaRepository.errorCode(error));
            return null;
        }
        boolean sameSource;
        try {
            // Compares this source with the one pinned by an earlier report at 80% or more. A null
            // sourceKey fails here and is recorded as an error.
            sameSource = sourceKey.equals((String) outerState.onUnlocked);
        } catch (Exception error) {
            repository.setError(config, PrivaViaRepository.errorCode(error));
            return null;
        }
        double progress = progressPercent;
        String phase = this.phase;
        // Once this source is past 80%, only continue if the pending pause/stop entry was handled
        if (sameSource && progress >= 80.0) {
            try {
                // A start at 80% or more for the pinned source is dropped.
                if ("start".equals(phase)) return null;
                PrivaViaRepository repo = (PrivaViaRepository) outerState.afterUnlock;
                LatencyCache cfg = (LatencyCache) outerState.activity;
                boolean handled = false;
                PrivaViaOutboxEntity pending = (PrivaViaOutboxEntity) outerState.pinButton;
                // Only a pinned pause or stop entry is run now, under the repository lock. With no
                // such entry, or a false result, this report is dropped.
                if (pending != null && ("/scrobble/pause".equals(pending.contentType) || "/scrobble/stop".equals(pending.contentType))) {
                    TraktSyncTask callable = new TraktSyncTask(repo, cfg, pending, 0);
                    Boolean result = (Boolean) PrivaViaRepository.runLocked(callable::runChecked);
                    handled = result;
                }
                if (!handled) return null;
            } catch (Exception error) {
                repository.setError(config, PrivaViaRepository.errorCode(error));
                return null;
            }
        }
        try {
            long now = SystemClock.elapsedRealtime();
            // A pause that arrives within 5 s of a stop for the same source is dropped.
            // elapsedRealtime is monotonic, so wall-clock changes do not shift these windows.
            if ("pause".equals(phase) && sourceKey.equals((String) outerState.lifecycleOwner) && now - outerState.groupId < 5000L) return null;
            // Progress is scaled by 100 and truncated, so 42.567 gives "src:pause:4256". An
            // identical key within 1.5 s is a duplicate. The state's playlistId field holds the
            // time of the last report and is distinct from this task's playlistId.
            String reportKey = sourceKey + ":" + phase + ":" + (long) (progress * 100.0);
            if (outerState.groupName.equals(reportKey) && now - outerState.playlistId < 1500L) return null;
            PrivaViaRepository repository1 = (PrivaViaRepository) outerState.afterUnlock;
            LatencyCache config1 = (LatencyCache) outerState.activity;
            MediaLookupTask lookupTask = new MediaLookupTask(repository1, config1, mediaType, tmdbId, imdbId, season, episode, playlistId, contentId);
            // Resolves the media identifier under the repository lock. Without one nothing can be
            // queued, so the playback is recorded as missing_identifier.
            MediaId found = (MediaId) PrivaViaRepository.runLocked(lookupTask);
            PrivaViaRepository store = (PrivaViaRepository) outerState.afterUnlock;
            if (found == null) {
                store.recordPlayback(playlistId, contentId, config, season, episode, mediaType, "missing_identifier");
                return null;
            }
            store.upsertBinding(config, found);
            // The entry is keyed by the media key and posted to /scrobble/<phase> with the
            // progress body. The returned entry is what gets pinned below.
            PrivaViaOutboxEntity current = store.enqueueOutbox(config, "playback:".concat(found.key()), "POST", "/scrobble/".concat(phase), found.progressBody(progress));
            // Dropping below 80% on the pinned source clears the pin. Any non-start phase at 80%
            // or more pins this source and entry, which gates the next high-progress report above.
            if (progress < 80.0 && sourceKey.equals((String) outerState.onUnlocked)) {
                outerState.onUnlocked = "";
                outerState.pinButton = null;
            }
            if (progress >= 80.0 && !"start".equals(phase)) {
                outerState.onUnlocked = sourceKey;
                outerState.pinButton = current;
            }
            // The dedup memory changes only after an entry is queued, so dropped reports do not
            // reset the windows.
            outerState.groupName = reportKey;
            outerState.playlistId = now;
            // A stop arms the 5 s pause window, and a start clears it.
            if ("stop".equals(phase)) {
                outerState.lifecycleOwner = sourceKey;
                outerState.groupId = now;
            }
            if ("start".equals(phase)) outerState.lifecycleOwner = "";
        } catch (Exception error) {
            repository.setError(config, PrivaViaRepository.errorCode(error));
        }
        return null;
    }
}
