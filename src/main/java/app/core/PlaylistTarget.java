/*
 * Value object pairing a playlist id with a group id, with equality, hashing and text built from
 * both fields.
 */
package app.core;

public final class PlaylistTarget {
    public final long playlistId;
    public final long groupId;

    public PlaylistTarget(long playlistId, long groupId) {
        this.playlistId = playlistId;
        this.groupId = groupId;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof PlaylistTarget)) {
            return false;
        }
        PlaylistTarget o = (PlaylistTarget)object;
        // Two targets are equal only when both ids match.
        if (this.playlistId != o.playlistId) {
            return false;
        }
        return this.groupId == o.groupId;
    }

    @Override
    public final int hashCode() {
        long l2 = this.playlistId;
        int n2 = Long.hashCode(l2);
        long l3 = this.groupId;
        int n3 = Long.hashCode(l3);
        // For example, playlistId 1 and groupId 2 hash to 1 and 2 through Long.hashCode, giving 1
        // * 31 + 2 = 33; swapping the ids gives 2 * 31 + 1 = 63, so order matters.
        return n2 * 31 + n3;
    }

    @Override
    public final String toString() {
        long l2 = this.playlistId;
        long l3 = this.groupId;
        return androidx.media3.exoplayer.hls.InflateAndConcat.appendAndBuild(androidx.media3.exoplayer.hls.InflateAndConcat.startBuilder(l2, "Target(playlistId=", ", groupId="), l3, ")");
    }
}
