/*
 * Immutable key made of two playlist ids, a group id and a channel id. equals compares all four
 * fields, and hashCode combines the same four with the multiply-by-31 scheme, so instances work as
 * hash map and set keys. toString prints the fields under the label PendingGuideEntryPreview.
 */
package app.epg3;

public final class PendingGuideKey {
    public final long contextPlaylistId;
    public final long channelPlaylistId;
    public final long groupId;
    public final int channelId;

    public PendingGuideKey(long contextPlaylistId, long channelPlaylistId, long groupId, int channelId) {
        this.contextPlaylistId = contextPlaylistId;
        this.channelPlaylistId = channelPlaylistId;
        this.groupId = groupId;
        this.channelId = channelId;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // instanceof also rejects null.
        if (!(o instanceof PendingGuideKey)) {
            return false;
        }

        PendingGuideKey other = (PendingGuideKey) o;

        return contextPlaylistId == other.contextPlaylistId &&
                channelPlaylistId == other.channelPlaylistId &&
                groupId == other.groupId &&
                channelId == other.channelId;
    }

    @Override
    public final int hashCode() {
        // Example: with every long field 0 and channelId 1, the running result is 0, 0, 0 and then
        // 1. Field order matters, because each earlier result is multiplied by 31 again.
        int result = Long.hashCode(contextPlaylistId);

        result = 31 * result + Long.hashCode(channelPlaylistId);
        result = 31 * result + Long.hashCode(groupId);
        result = 31 * result + Integer.hashCode(channelId);

        return result;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();

        // The printed label is PendingGuideEntryPreview, not the class name.
        builder.append("PendingGuideEntryPreview(contextPlaylistId=");
        builder.append(contextPlaylistId);
        builder.append(", channelPlaylistId=");
        builder.append(channelPlaylistId);
        builder.append(", groupId=");
        builder.append(groupId);
        builder.append(", channelId=");
        builder.append(channelId);
        builder.append(')');

        return builder.toString();
    }
}
