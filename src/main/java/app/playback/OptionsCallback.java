/*
 * Callback for an options prompt: a selected option index, a dismissal or a cancellation.
 */
package app.playback;

public interface OptionsCallback {
    void onOptionSelected(int option);
    void onDismiss();
    void onCancelled();
}
