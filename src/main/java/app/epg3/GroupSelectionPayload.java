package app.epg3;

/**
 * Enum with one constant; SELECTION is its only value.
 */
public enum GroupSelectionPayload {
    SELECTION;
}
