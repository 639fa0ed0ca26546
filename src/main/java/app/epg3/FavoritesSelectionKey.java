/*
 * Immutable value key pairing a playlist id with a group id, suitable for hash-based collections.
 * Two keys are equal only when both ids match, and the hash mixes both ids.
 */
package app.epg3;

public final class FavoritesSelectionKey {
    public final long playlistId;
    public final long groupId;

    public FavoritesSelectionKey(long playlistId, long groupId) {
        this.playlistId = playlistId;
        this.groupId = groupId;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FavoritesSelectionKey)) {
            return false;
        }
        FavoritesSelectionKey favoritesSelectionKey = (FavoritesSelectionKey) obj;
        if (this.playlistId != favoritesSelectionKey.playlistId) {
            return false;
        }
        return this.groupId == favoritesSelectionKey.groupId;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // The hash is 31 times the playlist hash plus the group hash. For playlistId 1 and groupId
        // 2 that is 31 + 2 = 33, while the swapped pair gives 62 + 1 = 63.
        return Long.hashCode(this.groupId) + Long.hashCode(this.playlistId) * 31;
    }

    @Override // java.lang.Object
    public final String toString() {
        return androidx.media3.exoplayer.hls.InflateAndConcat.appendAndBuild(androidx.media3.exoplayer.hls.InflateAndConcat.startBuilder(this.playlistId, "IntegratedFavoritesSelection(playlistId=", ", groupId="), this.groupId, ")");
    }
}
