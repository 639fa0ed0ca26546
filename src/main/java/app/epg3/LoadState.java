package app.epg3;

/**
 * The guide's programme-information state, given to the fragment with an optional message:
 * LOADING while a day or batch is being fetched, READY once some entries came in, ERROR when none
 * did or the load failed.
 */
public enum LoadState {
    LOADING,
    READY,
    ERROR;

    LoadState() {
    }
}
