package app.epg3;

/**
 * Focus bookkeeping of the live-TV guide. Each reset starts a new focus generation, so tasks
 * posted for an older token can tell that focus has moved on.
 */
public final class FocusState {
    public long token;

    public final void reset() {
        this.token++;
    }
}
