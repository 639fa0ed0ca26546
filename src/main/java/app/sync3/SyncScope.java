package app.sync3;

/**
 * Kinds of data a sync covers, collected in pendingScopes.
 */
public enum SyncScope {
    GENERAL,
    PLAYBACK_PROGRESS,
    PLAYBACK_END,
    HISTORY,
    GROUPS
}
