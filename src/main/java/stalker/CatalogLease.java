/*
 * Pairs a PlaylistStore with an epoch-millisecond expiry after which its refresh result is no
 * longer fresh.
 */
package stalker;

public final class CatalogLease {
    public final PlaylistStore catalog;
    public final long expiresAt;

    public CatalogLease(PlaylistStore catalog, long expiresAt) {
        this.catalog = catalog;
        this.expiresAt = expiresAt;
    }
}
