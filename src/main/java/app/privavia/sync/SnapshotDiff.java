/*
 * Mutable holder for a snapshot entity, its added, removed and changed lists, and a version.
 */
package app.privavia.sync;

import com.albevo.wave_iptv.privavia.persistence.PrivaViaSnapshotEntity;

import java.util.List;

public final class SnapshotDiff {
    public PrivaViaSnapshotEntity snapshot;
    public List added;
    public List removed;
    public List changed;
    public long version;
}
