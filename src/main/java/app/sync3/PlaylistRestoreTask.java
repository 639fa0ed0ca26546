/*
 * Runs CloudPlaylistLinker.setLinked for one user and playlist while holding the database read
 * lock, and returns the requested linked flag on success. While a restore is in progress, or when
 * the read lock cannot be taken, it reports "Database restore in progress" instead of calling the
 * linker.
 */
package app.sync3;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import app.core.DatabaseLocks;
import app.core.UpdateSourceTracker;

public final class PlaylistRestoreTask implements Callable<Boolean> {
   public final CloudPlaylistLinker linker;
   public final long userId;
   public final long playlistId;
   public final boolean linked;

   public PlaylistRestoreTask(CloudPlaylistLinker linker, long userId, long playlistId, boolean linked) {
      this.linker = linker;
      this.userId = userId;
      this.playlistId = playlistId;
      this.linked = linked;
   }

   public final Boolean call() throws IOException, InterruptedException, ExecutionException {
      CloudPlaylistLinker linker = this.linker;
      long userId = this.userId;
      long playlistId = this.playlistId;
      boolean linked = this.linked;
      if (!UpdateSourceTracker.isRestoring() && DatabaseLocks.tryAcquireReadLock()) {
         try {
            linker.setLinked(userId, playlistId, linked);
            return linked;
         } finally {
            // The lock is released even when setLinked fails, so a failed cloud call never leaves
            // the read lock held.
            DatabaseLocks.releaseReadLock();
         }
      }

      com.google.protobuf.ThrowHelper.throwIllegalStateMessage("Database restore in progress");
      return null;
   }
}
