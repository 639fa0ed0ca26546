/*
 * Mutable holder for a snapshot entity with its entries, its items and a version number.
 */
package app.privavia.sync;

import com.albevo.wave_iptv.privavia.persistence.PrivaViaSnapshotEntity;

import java.util.List;

public final class SnapshotState {
    public PrivaViaSnapshotEntity snapshot;
    public List entries;
    public List items;
    public long version;
}
