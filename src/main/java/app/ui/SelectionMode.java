/*
 * Enum whose single constant is SELECTION.
 */
package app.ui;

public enum SelectionMode {
  SELECTION
}
