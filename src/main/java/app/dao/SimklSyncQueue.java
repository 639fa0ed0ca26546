/*
 * Queues local watch changes for Simkl and sends them, reaching the database through the
 * SyncManager's SyncImporter. enqueue checks the action name and writes it through
 * PlaybackWriteTask. sync later turns one queued SimklAction into the matching HTTP call and
 * checks the counts in the response. validateProgress and hasSamePausedTime compare a remote state
 * with what an action meant to do. Direct DAO reads use tryAcquireReadLock and fail with
 * database_busy when the lock is taken, rather than waiting.
 */
package app.dao;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.simkl.persistence.SimklAction;
import com.albevo.wave_iptv.simkl.persistence.SimklDao;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import app.epg3.SyncTask;
import app.epg3.ThrowHelper;
import app.common.media.MediaUtils;
import app.history.WatchHistorySync;
import app.sync.SyncImporter;
import app.ui.StreamKey;
import app.core.DatabaseLocks;
import com.bumptech.glide.e_2;
import integration.IntegrationStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.util.ArrayUtils;

public final class SimklSyncQueue {
  /**
   * The only action names enqueue accepts; any other name fails as invalid_action.
   */
  public static final HashSet KNOWN_ACTIONS =
      new HashSet<>(
          Arrays.asList(
              "watchlist_add",
              "watchlist_remove",
              "watched",
              "unwatched",
              "playback_start",
              "playback_pause",
              "playback_stop",
              "playback_remove"
          )
      );
  public final SyncManager service;
  public SimklSyncQueue(SyncManager service) {
    this.service = service;
  }
  /**
   * A missing "completed" counts as true, but the progress, read as -1.0 when absent, must also
   * pass isValidPercent.
   */
  public static boolean isCompleted(JSONObject state) {
    return state.optBoolean("completed", true)
        && MediaUtils.isValidPercent(state.optDouble("progress", -1.0));
  }
  /**
   * Decides whether a remote state already matches the action named by key. watchlist_add needs
   * status plantowatch, watchlist_remove needs no state at all, and watched defers to
   * ArrayUtils.isWatched. Keys outside these and unwatched give false.
   */
  public static boolean validateProgress(String key, MediaRef ref, JSONObject input) {
    Integer season = ref.season;
    if ("watchlist_add".equals(key)) {
      return input != null && "plantowatch".equals(input.optString("status"));
    }
    if ("watchlist_remove".equals(key)) {
      return null == input;
    }
    if ("watched".equals(key)) {
      return ArrayUtils.isWatched(input, ref);
    }
    if (!"unwatched".equals(key)) {
      return false;
    }
    // For unwatched, no remote state counts as done, while a whole item with no season and any
    // state does not.
    if (null == input) {
      return true;
    }
    if (season == null) {
      return false;
    }
    JSONArray seasons = input.optJSONArray("seasons");
    // The state's watched_episodes_count must equal e_2.f of its seasons, with -1 when the count
    // is absent, before an episode or season is judged.
    if (input.optInt("watched_episodes_count", -1)
        != e_2.f(seasons)) {
      return false;
    }
    if (null != ref.episode) {
      return !ArrayUtils.isWatched(input, ref);
    }
    // The target season counts as unwatched when it is not listed or lists no episodes; with no
    // seasons array at all the result is true.
    if (null != seasons) {
      int index = 0;
      while (index < seasons.length()) {
        JSONObject seasonJson = seasons.optJSONObject(index);
        if (seasonJson != null && seasonJson.optInt("number", -1) == season) {
          JSONArray episodes = seasonJson.optJSONArray("episodes");
          return episodes == null || 0 == episodes.length();
        }
        index++;
      }
      return true;
    }
    return true;
  }

  /**
   * Mode 2 marks the action's status and then writes the imports snapshot and stamps the intent
   * record.
   */
  public final void markActionSynced(StreamKey account, SimklAction action) {
    ((SyncImporter) service.generation).runInDatabase(account, new ActionUpdateTask(account, action, 2));
  }

  /**
   * Mode 1 yields true while the stored action still has this generation, and false once the
   * generation differs or the action is gone.
   */
  public final boolean isDuplicatePause(StreamKey account, SimklAction action) {
    return (Boolean) ((SyncImporter) service.generation).queryDatabase(
        new ActionUpdateTask(account, action, 1)
    );
  }

  public final boolean hasSamePausedTime(
      StreamKey account, SimklAction action, MediaRef ref, JSONObject obj) throws JSONException {
    double progress = obj.optDouble("progress", -1.0);
    // Only a pause, or a stop that did not complete, is checked, and only with a known progress of
    // zero or more.
    if (("playback_pause".equals(action.title)
            || "playback_stop".equals(action.title)
            && !isCompleted(obj))
        && !(progress < 0.0)) {
      for (JSONObject entry :
          ((SyncImporter) service.generation).listEntries(account, "playback")) {
        long pausedAt =
            WatchHistorySync.parseIsoToMillis(MediaRef.readTrimmedId(entry, "paused_at"));
        // A remote entry matches when it is for the same media, was paused no earlier than 1 s
        // before the action was created and no later than 5 min past now, and its progress is
        // within 0.011 of this one, e.g. 50.0 against 50.01.
        if (ArrayUtils.matchesMedia(entry, ref)
            && pausedAt >= action.createdAt - 1000L
            && pausedAt <= System.currentTimeMillis() + 300000L
            && Math.abs(entry.optDouble("progress", -1.0) - progress) < 0.011) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Reads the pending count under the database read lock and releases it before taking
   * IntegrationStore.LOCK, so the two locks are never held together. The count is saved to prefs
   * as "<label>:pending" and the owner's listeners are notified.
   */
  public final void updatePendingCount(StreamKey account) {
    SyncImporter importer = (SyncImporter) service.generation;
    if (DatabaseLocks.tryAcquireReadLock()) {
      int pending;
      try {
        SimklDao dao = AppDatabase.getInstance(((SyncManager) importer.delegate).context).simklDao();
        pending = dao.pendingCount(account.ownerId, account.position, account.source);
      } finally {
        DatabaseLocks.releaseReadLock();
      }
      synchronized (IntegrationStore.LOCK) {
        service.checkSession(account);
        service.prefs
            .edit()
            .putInt(account.toLabel() + ":pending", pending)
            .apply();
      }
      service.notifyChanged(account.ownerId);
      return;
    }
    ThrowHelper.throwFailure("database_busy");
  }

  /**
   * Sends one queued action and returns true only when the server reply confirms the change.
   */
  public final boolean sync(
      StreamKey account, SimklAction action, MediaRef ref, JSONObject obj)
      throws InvalidKeyException,
          NoSuchAlgorithmException,
          BadPaddingException,
          IllegalBlockSizeException,
          NoSuchPaddingException,
          JSONException,
          SyncApiException {
    Integer season = ref.season;
    String type = ref.type;
    String kind = action.title;
    // playback_remove deletes every remote playback entry for this media. Any reply other than 204
    // stops with false, and a true result needs at least one match.
    if ("playback_remove".equals(kind)) {
      boolean found = false;
      for (JSONObject entry :
          ((SyncImporter) service.generation).listEntries(account, "playback")) {
        if (ArrayUtils.matchesMedia(entry, ref)) {
          String playbackId = MediaRef.sanitizeNumericId(MediaRef.readTrimmedId(entry, "id"));
          if (playbackId.isEmpty()) {
            ThrowHelper.throwFailure("invalid_playback_identity");
            return false;
          }
          if (service.requestWithRetry(account, "DELETE", "/sync/playback/" + playbackId, null).statusCode
              != 204) {
            return false;
          }
          found = true;
        }
      }
      return found;
    }
    if (kind.startsWith("playback_")) {
      // substring(9) drops the "playback_" prefix, so playback_stop gives stop.
      String event = kind.substring(9);
      // A stop that did not complete the item is reported as a pause.
      if ("stop".equals(event) && !isCompleted(obj)) {
        event = "pause";
      }
      // The reply's "action" field is checked against the event sent: start must echo start and
      // pause must echo pause.
      String result =
          MediaRef.readTrimmedId(
              service.requestWithRetry(
                      account,
                      "POST",
                      "/scrobble/" + event,
                      ref.progressJson(obj.getDouble("progress")))
                  .json(),
              "action");
      if ("start".equals(event)) {
        return "start".equals(result);
      }
      if ("pause".equals(event)) {
        return "pause".equals(result);
      }
      return MediaUtils.isValidPercent(obj.getDouble("progress"))
          ? "scrobble".equals(result)
          : "pause".equals(result);
    }
    JSONObject body;
    String path;
    // watchlist_add posts the media without season or episode to add-to-list as plantowatch.
    // watchlist_remove and unwatched post to history/remove. Any other kind, such as watched,
    // posts to history with watched_at taken from the action's "at" time.
    if ("watchlist_add".equals(kind)) {
      body = ref.withoutSeasonEpisode().toHistoryJson("to", "plantowatch");
      path = "/sync/add-to-list";
    } else if (!"watchlist_remove".equals(kind) && !"unwatched".equals(kind)) {
      body = ref.toHistoryJson("watched_at", Instant.ofEpochMilli(obj.getLong("at")).toString());
      // A whole show marked watched is posted with status completed; movies, seasons and episodes
      // are posted with skip_auto_watching=yes instead.
      if (!"movie".equals(type) && null == season) {
        body.getJSONArray("shows").getJSONObject(0).put("status", "completed");
        path = "/sync/history";
      } else {
        path = "/sync/history?skip_auto_watching=yes";
      }
    } else {
      body = ref.toHistoryJson(null, null);
      path = "/sync/history/remove";
    }
    JSONObject response = service.requestWithRetry(account, "POST", path, body).json();
    // Any non-empty array under not_found fails the action as media_not_found.
    JSONObject notFound = response.optJSONObject("not_found");
    if (notFound != null) {
      Iterator<String> keys = notFound.keys();
      while (keys.hasNext()) {
        Object missing = notFound.opt(keys.next());
        if (missing instanceof JSONArray) {
          JSONArray missingArray = (JSONArray) missing;
          if (missingArray.length() > 0) {
            ThrowHelper.throwFailure("media_not_found");
            return false;
          }
        }
      }
    }
    // Remove paths report under "deleted" and the others under "added"; a reply with neither gives
    // false.
    JSONObject changed = response.optJSONObject(path.contains("/remove") ? "deleted" : "added");
    if (null != changed) {
      // The count check is skipped only for a whole show marked watched whose reply reports more
      // than zero episodes.
      if (!"watched".equals(kind)
          || "movie".equals(type)
          || null != season
          || changed.optLong("episodes", 0L) <= 0L) {
        Integer episode = ref.episode;
        // Movies are counted under movies, single seasons or episodes under episodes, and whole
        // shows under shows.
        String listKey =
            "movie".equals(type) ? "movies" : episode != null || null != season ? "episodes" : "shows";
        Object count = changed.opt(listKey);
        // An array must hold exactly one entry. A number must be exactly 1 for an episode and
        // above 0 otherwise, so 8 episodes added for a season passes.
        if (count instanceof JSONArray) {
          if (((JSONArray) count).length() != 1) {
            return false;
          }
        } else {
          if (!(count instanceof Number)) {
            return false;
          }
          Number number = (Number) count;
          if (episode != null ? number.longValue() != 1L : number.longValue() <= 0L) {
            return false;
          }
        }
      }
      return true;
    }
    return false;
  }
  /**
   * Checks and timestamps one local change, writes it through PlaybackWriteTask, then refreshes
   * the stored pending count and bumps the account's revision.
   */
  public final void enqueue(
      StreamKey account,
      MediaRef ref,
      String action,
      double percentComplete,
      long seenAt,
      boolean requiresConfirmation,
      boolean imported,
      Boolean completed)
      throws JSONException {
    if (!KNOWN_ACTIONS.contains(action)) {
      ThrowHelper.throwFailure("invalid_action");
      return;
    }
    // A stop with negative progress has an unknown duration; it skips the progress call below and
    // is stored as uncertain.
    boolean unknownDuration = "playback_stop".equals(action) && percentComplete < 0.0;
    if (action.startsWith("playback_")
        && !"playback_remove".equals(action)
        && !unknownDuration) {
      ref.progressJson(percentComplete);
    }
    long currentTimeMillis = System.currentTimeMillis();
    // A seenAt of zero or less, or more than 5 min ahead of now, is replaced by now, e.g. now +
    // 600000 ms falls back to now.
    JSONObject data =
        new JSONObject()
            .put("media", ref.toJson())
            .put("progress", percentComplete)
            .put("at", seenAt > 0L && seenAt <= currentTimeMillis + 300000L ? seenAt : currentTimeMillis)
            .put("confirmed", requiresConfirmation)
            .put("imported", imported);
    if (completed != null) {
      data.put("completed", completed);
    }
    ((SyncImporter) service.generation).runInDatabase(
        account,
        new PlaybackWriteTask(imported, account, ref, seenAt, currentTimeMillis, action, data, unknownDuration)
    );
    updatePendingCount(account);
    service.bumpRevision(account);
  }
  /**
   * Runs SyncTask mode 2 with the given status, error and time; the error is recorded on the
   * service only when exactly one row changed.
   */
  public final boolean isValidTimestamp(StreamKey account, SimklAction action, String status, String error, long at) {
    int runInDatabase =
        (Integer)
            ((SyncImporter) service.generation)
                .runInDatabase(account, new SyncTask(account, action, status, at, error, 2));
    boolean updated = 1 == runInDatabase;
    if (updated) {
      service.recordError(account, error);
    }
    return updated;
  }
  /**
   * True while an earlier playback of the same media still has its stop queued or being verified
   * (the "terminal:" key PlaybackWriteTask gives a stop, with a lower sequence); the start then
   * waits for it. A busy read lock fails with database_busy.
   */
  public final boolean removeAction(StreamKey account, SimklAction action) throws JSONException {
    // The payload must hold a "media" object, or getJSONObject throws. The trailing colon keeps
    // the prefix to stop keys of this exact media.
    String prefix =
        "terminal:" + MediaRef.fromJson(new JSONObject(action.payloadJson).getJSONObject("media")).fullKey() + ":";
    SyncImporter importer = (SyncImporter) service.generation;
    if (DatabaseLocks.tryAcquireReadLock()) {
      List<SimklAction> stored;
      try {
        SimklDao dao = AppDatabase.getInstance(((SyncManager) importer.delegate).context).simklDao();
        stored = dao.listActions(account.ownerId, account.position, account.source);
      } finally {
        DatabaseLocks.releaseReadLock();
      }
      // The action list is copied out under the lock and scanned after the lock is released.
      for (SimklAction other : stored) {
        if (other.entityId.startsWith(prefix)
            && other.generation < action.generation
            && ("queued".equals(other.status) || "verifying".equals(other.status))) {
          return true;
        }
      }
      return false;
    }
    ThrowHelper.throwFailure("database_busy");
    return false;
  }
  /**
   * Asks the DAO whether a row with this action's generation exists, holding the read lock only
   * for that query.
   */
  public final boolean hasValidTimestamp(StreamKey account, SimklAction action) {
    SyncImporter importer = (SyncImporter) service.generation;
    if (DatabaseLocks.tryAcquireReadLock()) {
      try {
        SimklDao dao = AppDatabase.getInstance(((SyncManager) importer.delegate).context).simklDao();
        return dao.exists(account.ownerId, account.position, action.generation, account.source);
      } finally {
        DatabaseLocks.releaseReadLock();
      }
    }
    ThrowHelper.throwFailure("database_busy");
    return false;
  }
}
