/*
 * Callbacks for checking, selecting and marking focus on grid positions.
 */
package app.ui;

public interface FocusNavigator {
    boolean isItemEnabled(int row, int column);

    void select(int position);

    void setFocused(int position, boolean focused);
}
