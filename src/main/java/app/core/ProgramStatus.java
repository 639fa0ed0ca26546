package app.core;

/**
 * Where a programme stands against the current time; the order is the one ClickHandler2 reads
 * through ordinal(): 0 aired (replay), 1 live, 2 not aired yet.
 */
public enum ProgramStatus {
    PAST,
    LIVE,
    UPCOMING
}
