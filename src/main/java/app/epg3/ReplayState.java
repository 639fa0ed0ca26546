package app.epg3;

/** Whether replay of the current program is unavailable on the live-TV screen. */
public final class ReplayState {
    public boolean disabled;
}
