/*
 * Returns the PlaylistSyncManager2 singleton for the given context so it can be obtained on an
 * executor; every kind value, including 0, takes the same branch.
 */
package app.sync3;

import android.content.Context;

import java.util.concurrent.Callable;

public final class PlaylistLoadTask implements Callable<PlaylistSyncManager2> {
   public final int kind;
   public final Context context;

   public PlaylistLoadTask(Context context, int kind) {
      this.kind = kind;
      this.context = context;
   }

   public final PlaylistSyncManager2 call() {
      switch(this.kind) {
      case 0:
      default:
         return PlaylistSyncManager2.getInstance(this.context);
      }
   }
}
