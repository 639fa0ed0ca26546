package trakt.sync;

/** Whether the Trakt account of the details screen is connected. */
public final class TraktAuthState {
    public boolean connected;
}
