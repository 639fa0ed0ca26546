/*
 * Single-method callback that receives a panel's new visibility as a boolean.
 */
package app.playback;

public interface PanelVisibilityCallback {
    void onVisibilityChanged(boolean shown);
}
