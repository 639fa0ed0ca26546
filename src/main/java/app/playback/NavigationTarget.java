/*
 * Values for a PlaybackRequest's category, which its no-argument constructor sets to EPG_GRID.
 */
package app.playback;

public enum NavigationTarget {
    EPG_PREVIEW,
    EPG_GRID,
    EPG_OPTIONS,
    GLOBAL_SEARCH,
    STARTUP,
    TV_MY_WAVE,
    PLAYER_NAVIGATOR,
    EXTERNAL_CHOOSER_INTERNAL
}
