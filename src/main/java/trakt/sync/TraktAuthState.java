package trakt.sync;

/** Type of the details screens' first-commit fields traktAuth / sessionState; their Trakt gates read watchlistState (TraktSyncSettings.connected) instead. */
public final class TraktAuthState {
    public boolean connected;
}
