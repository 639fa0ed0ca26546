package app.sync;

/**
 * A menu of the back-stack copy. SyncImporter's listeners and BackEntry hold it and compare it by
 * identity; RunnableDispatcher runs its pending action once and then clears it.
 */
public class CachedFile {
    public Runnable pendingAction;
}
