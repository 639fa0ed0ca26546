/*
 * Runnable that performs one per-user action chosen by kind. Kind 0 bumps the presentation
 * revision of the owner's session, and any other kind stores the current time as the user's last
 * discovery sync.
 */
package trakt.sync;

import android.content.SharedPreferences;

public final class SessionTask implements Runnable {
  public final int kind;
  public final long userId;
  public final TraktSyncRunner owner;

  public SessionTask(TraktSyncRunner owner, long userId, int kind) {
    this.kind = kind;
    this.owner = owner;
    this.userId = userId;
  }

  @Override
  public final void run() {
    switch (this.kind) {
      case 0:
        TraktSyncUtils.bumpPresentationRevision(this.owner.session, this.userId);
        break;
      default: {
        TraktSyncCache cache = this.owner.session.syncSettings;
        // The write is queued with apply, so run returns before the value reaches disk.
        long currentTimeMillis = System.currentTimeMillis();
        ((SharedPreferences) cache.prefs).edit()
            .putLong(TraktSyncCache.userKey(this.userId, "last_discovery_sync_at"), currentTimeMillis).apply();
        break;
      }
    }
  }
}
