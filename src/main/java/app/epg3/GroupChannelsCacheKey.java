/*
 * Value key made of user, playlist and group ids. Two keys are equal only when all three ids
 * match, so the key works for hash-based lookup. hashCode chains userId and playlistId through
 * ConcatAndHash.hashStepLong with factor 31, then adds groupId's hash. toString prints all three
 * ids.
 */
package app.epg3;

import androidx.media3.exoplayer.analytics.ConcatAndHash;
import androidx.media3.exoplayer.hls.InflateAndConcat;

public final class GroupChannelsCacheKey {
    public final long groupId;
    public final long playlistId;
    public final long userId;

    public GroupChannelsCacheKey(long userId, long playlistId, long groupId) {
        this.userId = userId;
        this.playlistId = playlistId;
        this.groupId = groupId;
    }

    /**
     * Compares the ids by value. Null or any object of another type is never equal.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GroupChannelsCacheKey)) {
            return false;
        }
        GroupChannelsCacheKey groupChannelsCacheKey = (GroupChannelsCacheKey) obj;
        return this.userId == groupChannelsCacheKey.userId && this.playlistId == groupChannelsCacheKey.playlistId && this.groupId == groupChannelsCacheKey.groupId;
    }

    public final int hashCode() {
        return Long.hashCode(this.groupId) + ConcatAndHash.hashStepLong(Long.hashCode(this.userId) * 31, 31, this.playlistId);
    }

    public final String toString() {
        StringBuilder builder = InflateAndConcat.startBuilder(this.userId, "GroupChannelsCacheKey(userId=", ", playlistId=");
        builder.append(this.playlistId);
        return ConcatAndHash.appendWrappedAndBuild(this.groupId, ", groupId=", ")", builder);
    }
}
