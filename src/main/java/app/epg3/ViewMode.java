package app.epg3;

/**
 * How the guide screen shows its channels: EPG is the timeline grid of programmes, GRID the
 * channel tiles. Callers switch on the ordinal (0 shows the EPG, 1 loads the group grid), so the
 * order of the constants matters.
 */
public enum ViewMode {
    EPG,
    GRID;

    ViewMode() {
    }
}
