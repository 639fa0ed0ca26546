/*
 * Checked, messageless exception marking a category refresh cancelled by a restore.
 */
package stalker;

public final class RefreshCancelledException extends Exception {
}
