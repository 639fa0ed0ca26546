/*
 * Enum with one constant, SELECTION, and an empty private constructor.
 */
package app.epg3;

public enum SelectionState {
    SELECTION;

    SelectionState() {
    }
}
