/*
 * Turns queued sync actions into tasks and runs them under a per-user throttle, with helpers for
 * comparing ids and cleaning titles. processAction parses an entity's JSON payload into MediaIds
 * and a TitleUtils action, then hands a TraktSyncTask to runThrottled keyed by the entity's
 * userId. runThrottled shares two static maps across all instances: one lock object per key, so
 * tasks run through it for one key never overlap, and the time each key's last task finished, so
 * tasks for one key start at least 1050 ms after the previous one ended.
 */
package trakt.sync;

import android.text.TextUtils;

import app.ui.ContentType;
import app.sync3.EnumStrings;
import app.privavia.sync.TraktSyncTask;

import com.albevo.wave_iptv.entity.TraktActionQueueEntity;
import com.albevo.wave_iptv.entity.TraktSectionSnapshotEntity;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class TraktActionExecutor {
    public static final ConcurrentHashMap<Long, Object> userLocks = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<Long, Long> lastRunTimes = new ConcurrentHashMap<>();
    public final TraktSyncManager store;
    public TraktActionExecutor(TraktSyncManager store) {
        this.store = store;
    }
    /**
     * Squares the attempt count and clamps it to 1..30 minutes: 0 or 1 gives 1 minute, 3 gives 9
     * minutes, and 6 gives 36, which is capped to 30.
     */
    public static long retryDelay(int attempts) {
        long step = Math.min(30L, Math.max(1L, attempts * attempts));
        return TimeUnit.MINUTES.toMillis(step);
    }
    /**
     * Empty means null or zero length here; when both are empty the result is null, never an empty
     * string.
     */
    public static String firstNonEmpty(String left, String right) {
        if (!TextUtils.isEmpty(left)) {
            return left;
        }
        return TextUtils.isEmpty(right) ? null : right;
    }
    /**
     * Two id sets match when any single id kind is non-empty and equal on both sides, so one
     * shared imdb id is enough even if the trakt ids differ; sets whose ids are all empty never
     * match.
     */
    public static boolean sameIds(MediaIds a, MediaIds b) {
        return equalIds(a.trakt, b.trakt)
                || equalIds(a.slug, b.slug)
                || equalIds(a.imdb, b.imdb)
                || equalIds(a.tmdb, b.tmdb)
                || equalIds(a.tvdb, b.tvdb);
    }
    public static void runThrottled(long syncWithPrivaVia, ThrowingTask task) throws IOException, JSONException {
        // computeIfAbsent gives every caller with the same key the same lock object, so different
        // keys can run in parallel while same-key tasks wait here in turn.
        synchronized (userLocks.computeIfAbsent(syncWithPrivaVia, i -> new Object())) {
            // Example: the last task for this key finished at 10,000 ms and now is 10,500 ms, so
            // waitTime is 550 ms; a key never seen before defaults to 0 and does not wait.
            long waitTime = (lastRunTimes.getOrDefault(syncWithPrivaVia, 0L) + 1050L)
                    - System.currentTimeMillis();
            if (waitTime > 0) {
                try {
                    Thread.sleep(waitTime);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored before converting to IOException; performSync
                    // recognises the sync_interrupted message and does not record it as an error.
                    Thread.currentThread().interrupt();
                    throw new IOException("sync_interrupted", e);
                }
            }
            task.run();
            // Recorded only after task.run returns normally, so a task that throws does not delay
            // the next one for this key.
            lastRunTimes.put(syncWithPrivaVia, System.currentTimeMillis());
        }
    }

    public static boolean equalIds(String left, String right) {
        // An empty left never matches, even when right is also empty or null.
        return !TextUtils.isEmpty(left) && TextUtils.equals(left, right);
    }
    public static String parseTitle(String value) {
        String title = TitleUtils.normalize(value);
        if (title == null) {
            return null;
        }

        // Keeps only the text after the first '|' when something follows it: 'A | B' becomes the
        // normalized 'B', while a '|' at the very end leaves the title as it was.
        int separator = title.indexOf('|');
        if (separator >= 0 && separator + 1 < title.length()) {
            title = TitleUtils.normalize(title.substring(separator + 1));
        }

        if (title == null) {
            return null;
        }

        // A trailing ' (dddd)' with exactly four digits is dropped: 'Heat (1995)' gives 'Heat',
        // while 'Heat (Remake)' fails the digit check and '(1995)' alone fails the position check,
        // so both are kept.
        int suffix = title.lastIndexOf(" (");
        if (suffix > 0
                && title.endsWith(")")
                && title.substring(suffix + 2, title.length() - 1).matches("\\d{4}")) {
            String normalized = TitleUtils.normalize(title.substring(0, suffix));
            // If the part before the year normalizes to null, the title with its year is returned
            // instead.
            return normalized != null ? normalized : title;
        }

        return title;
    }

    public static MediaIds toIds(TraktSectionSnapshotEntity item) {
        if (item == null) {
            return null;
        }

        // The snapshot carries no tvdb id, so that slot is always null.
        return new MediaIds(
                TitleUtils.normalize(item.traktId),
                TitleUtils.normalize(item.slug),
                TitleUtils.normalize(item.imdbId),
                TitleUtils.normalize(item.tmdbId),
                null
        );
    }

    public void processAction(String userKey, TraktActionQueueEntity entity) throws IOException, JSONException {
        // Throws JSONException for a malformed payload, and ContentType.valueOf throws
        // IllegalArgumentException for an unknown content type name, both before any task is
        // queued.
        JSONObject payload = new JSONObject(entity.payloadJson);
        int actionType = EnumStrings.parseActionType(entity.actionType);
        ContentType contentType = ContentType.valueOf(entity.contentType);
        String value = TitleUtils.normalize(payload.optString("traktId",null));
        String slug = TitleUtils.normalize(payload.optString("slug",null));
        String imdbId = TitleUtils.normalize(payload.optString("imdbId",null));
        String tmdbId = TitleUtils.normalize(payload.optString("tmdbId",null));
        String tvdbId = TitleUtils.normalize(payload.optString("tvdbId",null));
        MediaIds ids = new MediaIds(value, slug, imdbId, tmdbId, tvdbId);
        String watchedAt = TitleUtils.normalize(payload.optString("watchedAt",null));
        Integer season = null;
        // A season is kept only when present and non-negative, so season 0 survives while a
        // negative or non-numeric value stays null.
        if(payload.has("seasonNumber")) {
            int seasonInt = payload.optInt("seasonNumber",-1);
            if(seasonInt >=0) season = (Integer) seasonInt;
        }
        Integer episode = null;
        // The episode and both years are kept only when positive; absent, zero or non-numeric
        // values become null.
        int eInt = payload.optInt("episodeNumber",0);
        if(eInt >0) episode=(Integer) eInt;
        // Clamped to 0..100: 140 becomes 100 and -5 becomes 0.
        int percent = Math.max(0, Math.min(100, payload.optInt("progressPercent", 0)));
        String showTitle = TitleUtils.normalize(payload.optString("movieTitle",null));
        Integer showYear = null;
        int yInt = payload.optInt("movieYear",0);
        if(yInt>0) showYear=(Integer) yInt;
        String showId = TitleUtils.normalize(payload.optString("showTitle",null));
        Integer showIdInt = null;
        int sInt = payload.optInt("showYear",0);
        if(sInt>0) showIdInt=(Integer) sInt;
        TitleUtils action = new TitleUtils(actionType,contentType,ids,watchedAt,season,episode,percent,showTitle,showYear,showId,showIdInt,
                entity.userId,entity.playlistId);
        // The throttle is keyed by entity.userId, not by userKey.
        runThrottled(entity.userId, new TraktSyncTask(this,userKey,action,3));
    }
}
