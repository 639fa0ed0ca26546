/*
 * Lists the reasons an activation can fail, with UNKNOWN as the catch-all.
 */
package app.content;

public enum ActivationError {
    INVALID_FORMAT,
    NOT_FOUND,
    PERMISSION_DENIED,
    INSTALLATION_RESTORE_REQUIRED,
    INSTALLATION_RESTORE_EXPIRED,
    QUOTA_REACHED,
    EXPIRED,
    TOO_MANY_ATTEMPTS,
    UNKNOWN
}
