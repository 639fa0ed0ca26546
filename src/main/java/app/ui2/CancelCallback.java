/*
 * Single-method callback that DialogCancelListener invokes when a dialog is cancelled.
 */
package app.ui2;

public interface CancelCallback {
    void onCancelled();
}
