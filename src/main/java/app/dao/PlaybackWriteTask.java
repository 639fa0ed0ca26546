/*
 * Stores one local watch, watchlist or playback change as a queued SimklAction, numbered from a
 * per-account counter kept in the "meta" record "write_sequence". SimklSyncQueue.enqueue builds it
 * with the imported flag as live, seenAt as the anchor and the current time as the floor. A live
 * write is dropped when a history entry, or a newer intent for the same key, already covers its
 * anchor time. Actions that are not uncertain also leave an "intents" snapshot with the payload,
 * kind and version, which ActionUpdateTask mode 2 later stamps with syncedAt.
 */
package app.dao;

import app.support.AppUtils;
import app.sync.SyncImporter;
import app.ui.StreamKey;
import com.albevo.wave_iptv.simkl.persistence.SimklAction;
import com.albevo.wave_iptv.simkl.persistence.SimklDao;
import com.albevo.wave_iptv.simkl.persistence.SimklRecord;

import lombok.SneakyThrows;

import org.json.JSONObject;

public final class PlaybackWriteTask implements ProgressAction {
  public final boolean live;
  public final StreamKey account;
  public final MediaRef item;
  public final long anchor;
  public final long floor;
  public final String kind;
  public final JSONObject payload;
  public final boolean uncertain;

  public PlaybackWriteTask(
      boolean live,
      StreamKey account,
      MediaRef item,
      long anchor,
      long floor,
      String kind,
      JSONObject payload,
      boolean uncertain) {
    this.live = live;
    this.account = account;
    this.item = item;
    this.anchor = anchor;
    this.floor = floor;
    this.kind = kind;
    this.payload = payload;
    this.uncertain = uncertain;
  }

  @SneakyThrows
  @Override
  public final Object apply(SimklDao dao) {
    // Starts at 1, so with no stored counter the first write gets max(floor, 1).
    long nextSequence = 1;
    // For a live write, a history entry already stored at or after this anchor ends the task with
    // nothing written.
    if (live
        && AppUtils.hasHistoryEntry(
            dao, account, item, anchor
        )) {
      return null;
    }
    SimklRecord sequenceRecord =
        dao.findRecord(
            account.ownerId, account.source, "meta", account.position, "write_sequence"
        );
    if (null != sequenceRecord) {
      nextSequence += new JSONObject(sequenceRecord.payloadJson).getLong("value");
    }
    // The sequence is whichever is larger, the floor or the stored value plus one: stored 41 with
    // floor 100 gives 100, stored 150 gives 151. It therefore always rises above the last stored
    // value.
    long sequence = Math.max(floor, nextSequence);
    // The counter is saved before the intent check below, so a write dropped there still advances
    // it.
    dao.insertRecord(
        SyncImporter.buildSnapshotRecord(
            account,
            "meta",
            "write_sequence",
            new JSONObject().put("value", sequence)
        )
    );
    // watchlist_* kinds get the prefix watchlist:, playback_* kinds get playback:, and every other
    // kind, such as watched, gets history:.
    String prefix =
        kind.startsWith("watchlist_")
            ? "watchlist:"
            : kind.startsWith("playback_") ? "playback:" : "history:";
    String actionKey = prefix + item.fullKey();
    if (live) {
      SimklRecord intent = dao.findRecord
          (account.ownerId, account.source, "intents", account.position, actionKey);
      // A live write older than the stored intent for the same key, e.g. anchor 100 against an
      // intent at 150, is dropped; an equal time goes through.
      if (intent != null && new JSONObject(intent.payloadJson).optLong("at") > anchor) {
        return null;
      }
    }
    // A stop first marks any still-queued action on this media's playback key as done. It then
    // takes a key ending in its own rising sequence, so two stops of the same media never share a
    // key.
    if ("playback_stop".equals(kind)) {
      SimklAction queued =
          dao.findAction
              (
                  account.ownerId, account.position, account.source, actionKey
              );
      if (queued != null && "queued".equals(queued.status)) {
        dao.updateStatus
            (
                account.ownerId,
                account.position,
                queued.generation,
                account.source,
                actionKey
            );
        dao.markActionDone(
            account.ownerId, account.position, account.source, actionKey
        );
      }
      actionKey = "terminal:" + item.fullKey() + ":" + sequence;
    }
    boolean isPlayback = kind.startsWith("playback_");
    SimklAction action = new SimklAction();
    action.rowId = account.ownerId;
    action.entityType = account.source;
    action.userId = account.position;
    action.entityId = actionKey;
    action.title = kind;
    action.payloadJson = payload.toString();
    // Playback actions are dated by the payload's "at" time, and all others by the floor.
    action.createdAt = isPlayback ? payload.getLong("at") : floor;
    action.generation = sequence;
    // An uncertain action, a stop whose duration is unknown, is stored with status uncertain and
    // an error code, and no intent record is written for it.
    if (uncertain) {
      action.status = "uncertain";
      action.errorCode = "unknown_playback_duration";
    }
    dao.insertAction(action);
    if (!uncertain) {
      dao.insertRecord(
          SyncImporter.buildSnapshotRecord(
              account,
              "intents",
              actionKey,
              new JSONObject(payload.toString()).put("kind", kind).put("version", action.generation)
          )
      );
    }
    return null;
  }
}
