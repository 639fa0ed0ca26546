package stalker;

/**
 * Completes a Stalker refresh future once every requested section has been reloaded; the
 * completion itself is the result, and failures complete the future exceptionally instead.
 */
public final class RefreshResult {
}
