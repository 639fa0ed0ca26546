package app.sync3;

import java.util.ArrayList;

public final class SyncSnapshot {
   public final long id;
   /**
    * Boxed, so active can be null as well as true or false.
    */
   public final Boolean active;
   /**
    * The first playlist that the pull created or updated, which the import activates (BackgroundTask
    * kind 1); -1 when the pull changed none.
    */
   public final long playlistKey;

   public SyncSnapshot(long id, ArrayList<Long> items, Boolean active) {
      this.id = id;
      this.active = active;
      new ArrayList(items);
      this.playlistKey = items.isEmpty() || items.get(0) == null ? -1L : items.get(0);
   }
}
