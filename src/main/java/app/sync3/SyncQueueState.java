package app.sync3;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Mutable holder with no synchronization; PlaylistKey equality decides which entries share a map
 * slot.
 */
public final class SyncQueueState {
   public final ArrayList<PlaylistKey> pendingItems = new ArrayList();
   public final ArrayList<PlaylistKey> finishedItems = new ArrayList();
   public final HashMap<PlaylistKey, SyncStatusDetail> entries = new HashMap();
   public int pendingCount;
   public int runningCount;
   public int retryCount;
   public int doneCount;
   public HashMap<PlaylistKey, SyncStatusDetail> state;
}
