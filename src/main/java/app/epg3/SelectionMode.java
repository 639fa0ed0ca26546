/*
 * Enum with a single constant, SELECTION.
 */
package app.epg3;

public enum SelectionMode {
    SELECTION;

    SelectionMode() {
    }
}
