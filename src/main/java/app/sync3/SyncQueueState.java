package app.sync3;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Mutable holder with no synchronization.
 */
public final class SyncQueueState {
   /**
    * Plain container for two uuid lists, a uuid-to-cursor map, four int version counters and an
    * id-to-string map; the lists and cursor map start empty, while remoteMapping starts null.
    */
   public final ArrayList<String> acceptedGroupUuids = new ArrayList();
   public final ArrayList<String> existingGroupUuids = new ArrayList();
   public final HashMap<String, Long> acceptedGroupCursors = new HashMap();
   public int serverUrlsVersion;
   public int xtreamCredentialsVersion;
   public int epgSourcesVersion;
   public int groupSyncVersion;
   public HashMap<Long, String> remoteMapping;
}
