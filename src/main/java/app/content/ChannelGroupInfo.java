/*
 * Holds one channel group's data in public mutable fields with no logic; the lists and map are
 * raw, untyped collections.
 */
package app.content;

import java.util.ArrayList;
import java.util.HashMap;

public final class ChannelGroupInfo {
   public ArrayList children;
   public String category;
   public Long count;
   public String description;
   public boolean enabled;
   public HashMap extras;
   public ArrayList items;
   public String lastSyncState;
   public Long lastUpdated;
   public String logo;
   public String name;
   public String sortKey;
   public String url;
}
