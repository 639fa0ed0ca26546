/*
 * Callback that receives the SelectorChoice a user acted on.
 */
package app.theme2;

public interface ActionListener {
    void onAction(SelectorChoice chosen);
}
