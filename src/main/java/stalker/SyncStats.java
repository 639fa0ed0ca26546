/*
 * Mutable tally of a sync: a change flag plus added, updated and removed counts.
 */
package stalker;

public final class SyncStats {
    public boolean changed;
    public int added;
    public int updated;
    public int removed;
}
