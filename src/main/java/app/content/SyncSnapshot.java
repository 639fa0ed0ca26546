/*
 * Mutable record of one sync pass: its repository, items keyed by id, start and finish times, and
 * a version.
 */
package app.content;

import app.privavia.sync.PrivaViaRepository;

import java.util.HashMap;

public final class SyncSnapshot {
    public PrivaViaRepository source;
    public HashMap itemsById;
    public long startedAt;
    public long finishedAt;
    public long version;
}
