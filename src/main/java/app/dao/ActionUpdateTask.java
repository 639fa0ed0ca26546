/*
 * Runs one of three database steps for a queued sync action, chosen by mode, using the SimklDao it
 * is handed; SimklSyncQueue passes it to runInDatabase for mode 2 and to queryDatabase for mode 1.
 * The writing modes call updateStatus with this action's key and generation and do their follow-up
 * work only when it reports exactly one changed row. Mode 1 only reads and yields a Boolean, while
 * the other modes yield null.
 */
package app.dao;

import app.sync.SyncImporter;
import app.ui.StreamKey;
import com.albevo.wave_iptv.simkl.persistence.SimklAction;
import com.albevo.wave_iptv.simkl.persistence.SimklDao;
import com.albevo.wave_iptv.simkl.persistence.SimklRecord;

import lombok.SneakyThrows;

import org.json.JSONObject;

public final class ActionUpdateTask implements ProgressAction {
  public final StreamKey account;
  public final SimklAction action;
  public final int mode;

  public ActionUpdateTask(StreamKey account, SimklAction action, int mode) {
    this.mode = mode;
    this.account = account;
    this.action = action;
  }

  @SneakyThrows
  @Override
  public final Object apply(SimklDao dao) {
    return switch (mode) {
      case 0 -> {
        // A count other than exactly 1, including 0 when no row matched, leaves the action
        // unmarked.
        if (dao.updateStatus(
                account.ownerId,
                account.position,
                action.generation,
                account.source,
                action.entityId
            )
            == 1) {
          dao.markActionDone(
              account.ownerId, account.position, account.source, action.entityId
          );
        }
        yield null;
      }
      case 1 -> {
        SimklAction current = dao.findAction(
            account.ownerId, account.position, account.source, action.entityId
        );
        // True only when an action still exists under this key and its generation equals the one
        // held here; a missing row gives false.
        yield current != null && current.generation == action.generation;
      }
      case 2 -> {
        if (dao.updateStatus(
                account.ownerId,
                account.position,
                action.generation,
                account.source,
                action.entityId
            )
            == 1) {
          // payloadJson must parse as a JSON object; a parse error escapes unchecked through
          // @SneakyThrows.
          JSONObject json = new JSONObject(action.payloadJson);
          // An imported action leaves an "imports" snapshot keyed by its entityId that holds only
          // its "at" time; getLong throws if "at" is absent.
          if (json.optBoolean("imported")) {
            dao.insertRecord(
                SyncImporter.buildSnapshotRecord(
                    account,
                    "imports",
                    action.entityId,
                    new JSONObject().put("at", json.getLong("at"))
                )
            );
          }
          SimklRecord intent =
              dao.findRecord(
                  account.ownerId, account.source, "intents", account.position, action.entityId
              );
          // The stored intent for this key, if there is one, is written back with syncedAt set to
          // the current time.
          if (intent != null) {
            intent.syncedAt = System.currentTimeMillis();
            dao.insertRecord(intent);
          }
        }
        yield null;
      }
      // Any mode other than 1 or 2 takes exactly the same steps as mode 0.
      default -> {
        if (dao.updateStatus(
                account.ownerId,
                account.position,
                action.generation,
                account.source,
                action.entityId
            )
            == 1) {
          dao.markActionDone(
              account.ownerId, account.position, account.source, action.entityId
          );
        }
        yield null;
      }
    };
  }
}
