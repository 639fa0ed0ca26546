/*
 * Callback that delivers a single boolean result through onResult.
 */
package app.ui;

public interface BooleanCallback {
    void onResult(boolean value);
}
