/*
 * Value key pairing a user id with a playlist id. Two keys are equal exactly when both ids match,
 * and equal keys hash alike, so it can serve as a hash map or set key.
 */
package app.epg3;

public final class ReloadKey {
    public final long userId;
    public final long playlistId;

    public ReloadKey(long userId, long playlistId) {
        this.userId = userId;
        this.playlistId = playlistId;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ReloadKey)) return false;
        ReloadKey that = (ReloadKey) obj;
        if (this.userId != that.userId) return false;
        return this.playlistId == that.playlistId;
    }

    @Override
    public final int hashCode() {
        // Computes 31 * hash(userId) + hash(playlistId), where Long.hashCode folds the high and
        // low halves together. userId 1 and playlistId 2 give 31 + 2 = 33.
        int result = Long.hashCode(userId);
        result = (result * 31) + Long.hashCode(playlistId);
        return result;
    }

    @Override
    public final String toString() {
        return "DrawerGroupsReloadKey(userId=" + userId + ", playlistId=" + playlistId + ")";
    }
}
