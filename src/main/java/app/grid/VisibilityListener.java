/*
 * Receives a visibility flag; show() reports true through it.
 */
package app.grid;

public interface VisibilityListener {
    void onVisibilityChanged(boolean isVisible);
}
