package app.epg3;

/**
 * What the live-TV screen does when the selected group changes under it: show the group
 * selection (ordinal 0), load the current group's channels (ordinal 1), or only refresh.
 */
public enum LoadMode {
    GROUP_SELECTION,
    GROUP_CHANNELS,
    REFRESH_ONLY
}
