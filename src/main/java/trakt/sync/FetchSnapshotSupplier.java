/*
 * Runs one Trakt pull for a user and returns either SyncFlags or whatever SyncSession.open
 * returns. It returns SyncFlags(false, false) early if the manager is disabled, the user id is not
 * positive, or no access token exists. Otherwise it builds a SyncSession from the token and the
 * stored session generation, checks it with ensureCurrent, and then runs the selected
 * WatchHistorySync steps in a fixed order.
 */
package trakt.sync;

import android.text.TextUtils;

import java.io.IOException;
import java.util.function.Supplier;

import org.json.JSONException;

import app.core.DispatchTask;

public final class FetchSnapshotSupplier implements Supplier {

   public final TraktSyncManager owner;
   public final long userId;
   public final boolean syncWatched;
   public final boolean syncProgress;
   public final boolean syncFavorites;

   public FetchSnapshotSupplier(TraktSyncManager owner, long userId, boolean syncWatched, boolean syncProgress, boolean syncFavorites) {
      this.owner = owner;
      this.userId = userId;
      this.syncWatched = syncWatched;
      this.syncProgress = syncProgress;
      this.syncFavorites = syncFavorites;
   }

   @Override
   public final Object get() {
      WatchHistorySync sync;
      if (!owner.isEnabled()) {
         return new SyncFlags(false, false);
      } else {
         sync = new WatchHistorySync(this.owner);
         // Zero and negative ids both count as no user.
         if (userId <= 0L) {
            return new SyncFlags(false, false);
         } else {
            SyncSession session = null;

            try {
               String token = owner.getAccessToken(userId);
               // A null or empty token also sets a status message before returning.
               if (TextUtils.isEmpty((CharSequence)token)) {
                  owner.setSyncStatus(userId, "Trakt session unavailable");
                  return new SyncFlags(false, false);
               }

               session = new SyncSession(sync, userId, token, owner.tokenStore.getSessionGeneration(userId));
               session.ensureCurrent();
               // Each flag gates one call: syncWatched runs syncFavorites, syncProgress runs
               // syncWatchedMovies, and syncFavorites runs syncWatchedEpisodes.
               if (this.syncWatched) {
                  sync.syncFavorites(session);
               }

               if (this.syncProgress) {
                  sync.syncWatchedMovies(session);
               }

               if (this.syncFavorites) {
                  sync.syncWatchedEpisodes(session);
               }

               return SyncSession.open(session);
            } catch (IOException | JSONException e) {
               // A null session means the exception came before the session was built, so only the
               // status is set. After that point, the message is posted through postSync with the
               // session's id, revocation version and token, and the second flag reports the
               // session's rateLimited value.
               if (session == null) {
                  owner.setSyncStatus(userId, e.getMessage());
                  return new SyncFlags(false, false);
               } else {
                  String message = e.getMessage();
                  session.historySync.context.postSync(session.sessionId, session.revocationVersion, session.authToken, new DispatchTask(session, message));
                  return new SyncFlags(false, session.rateLimited);
               }
            }
         }
      }
   }

}
