/*
 * Identifies one category refresh by owner, playlist and normalized content type, and serves as
 * the key of the refresher's maps.
 */
package stalker;

import java.util.Objects;

public final class CategoryKey {
    public final long ownerId;
    public final long playlistId;
    public final String type;

    public CategoryKey(long ownerId, long playlistId, String type) {
        this.ownerId = ownerId;
        this.playlistId = playlistId;
        this.type = type;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CategoryKey)) return false;
        CategoryKey other = (CategoryKey) o;
        // type must be non-null, or this comparison throws.
        return ownerId == other.ownerId
                && playlistId == other.playlistId
                && type.equals(other.type);
    }

    @Override
    public final int hashCode() {
        // Hashes exactly the three fields equals compares.
        return Objects.hash(ownerId, playlistId, type);
    }
}
