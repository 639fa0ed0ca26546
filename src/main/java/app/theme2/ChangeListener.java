/*
 * Callback that receives a SelectorChoice when the current selection changes.
 */
package app.theme2;

public interface ChangeListener {
    void onChange(SelectorChoice selection);
}
