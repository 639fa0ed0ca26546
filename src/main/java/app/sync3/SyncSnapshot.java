package app.sync3;

import java.util.ArrayList;

public final class SyncSnapshot {
   public final long id;
   /**
    * Boxed, so active can be null as well as true or false.
    */
   public final Boolean active;

   public SyncSnapshot(long id, ArrayList<Long> items, Boolean active) {
      this.id = id;
      this.active = active;
      new ArrayList(items);
   }
}
