/*
 * Immutable value of three ids (channel, group, playlist), with equality, hashing and text form
 * built over all three.
 */
package app.playlist;

public final class EpgNavigationTarget {
    public final int targetChannelId;
    public final long targetGroupId;
    public final long targetPlaylistId;

    public EpgNavigationTarget(int targetChannelId, long targetGroupId, long targetPlaylistId) {
        this.targetChannelId = targetChannelId;
        this.targetGroupId = targetGroupId;
        this.targetPlaylistId = targetPlaylistId;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EpgNavigationTarget)) {
            return false;
        }
        EpgNavigationTarget other = (EpgNavigationTarget) o;
        if (targetChannelId != other.targetChannelId) {
            return false;
        }
        if (targetGroupId != other.targetGroupId) {
            return false;
        }
        return targetPlaylistId == other.targetPlaylistId;
    }

    @Override
    public final int hashCode() {
        // Starts from the channel id's hash times 31, folds in the group id through the shared
        // helper, then adds the playlist id's hash.
        int hash = androidx.media3.exoplayer.analytics.ConcatAndHash.hashStepLong(Integer.hashCode(targetChannelId) * 31, 31, targetGroupId);
        return Long.hashCode(targetPlaylistId) + hash;
    }

    @Override
    public final String toString() {
        // The playlist id and the closing parenthesis are passed to the helper, which returns the
        // finished string.
        StringBuilder builder = new StringBuilder("EpgNavigationTarget(targetChannelId=").append(targetChannelId)
                .append(", targetGroupId=").append(targetGroupId);
        return androidx.media3.exoplayer.analytics.ConcatAndHash.appendWrappedAndBuild(targetPlaylistId, ", targetPlaylistId=", ")", builder);
    }
}
