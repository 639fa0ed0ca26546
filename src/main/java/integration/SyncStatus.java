package integration;

/**
 * Foreground state of the process: how many activities are started, whether the app went to the
 * background, and whether it is counted as foreground.
 */
public final class SyncStatus {
    public boolean foreground;
    public int attemptCount;
    public boolean inBackground;
}
