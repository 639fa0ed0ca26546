/*
 * Operation kinds: none, auto, manual, backup, restore, profile clone or deletion, playlist
 * deletion.
 */
package app.core;

public enum OperationType {
    NONE,
    AUTO,
    MANUAL,
    BACKUP,
    RESTORE,
    PROFILE_CLONE,
    PROFILE_DELETE,
    PLAYLIST_DELETE
}
