/*
 * Wraps a commit of the account's pending changes as a ThrowingAction so it can run later; both
 * branches make the same commitPending call on the host's SyncManager, so kind does not change
 * what happens.
 */
package app.dao;

import androidx.leanback.app.h_2;
import app.ui.StreamKey;

public final class DeferredCommit implements ThrowingAction {
  public final h_2 host;
  public final StreamKey account;
  public final int kind;

  public DeferredCommit(h_2 host, StreamKey account, int kind) {
    this.kind = kind;
    this.host = host;
    this.account = account;
  }

  @Override
  public final void execute() throws SyncApiException {
    switch (kind) {
      case 0 -> {
        ((SyncManager) host.a).commitPending(account);
      }
      default -> {
        ((SyncManager) host.a).commitPending(account);
      }
    }
  }
}
