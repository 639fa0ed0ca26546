/*
 * Holds a name, a session id and a ListPair together exactly as given.
 */
package trakt.sync;

import app.ui.ListPair;

public final class SessionEntry {
    public final String name;
    public final long sessionId;
    public final ListPair session;

    public SessionEntry(String name, long sessionId, ListPair session) {
        this.name = name;
        this.sessionId = sessionId;
        this.session = session;
    }
}
