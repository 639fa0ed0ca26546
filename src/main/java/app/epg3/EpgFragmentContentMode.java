package app.epg3;

/** What the live-TV screen's content area shows: the channel list or the program grid. */
public enum EpgFragmentContentMode {
    LIST,
    GRID
}
