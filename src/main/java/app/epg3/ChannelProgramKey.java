/*
 * Value key pairing a channel id with a playlist id; equals and hashCode cover both fields, so it
 * can key hash maps and sets.
 */
package app.epg3;

import androidx.media3.exoplayer.analytics.ConcatAndHash;

public final class ChannelProgramKey {
public final long channelId;
public final int playlistId;

public ChannelProgramKey(long channelId, int playlistId) {
this.channelId = channelId;
this.playlistId = playlistId;
}

@Override
public boolean equals(Object obj) {
if (this == obj) return true;
if (!(obj instanceof ChannelProgramKey)) return false;

ChannelProgramKey other = (ChannelProgramKey) obj;
if (channelId != other.channelId) return false;
return playlistId == other.playlistId;
}

@Override
public int hashCode() {
// Example: channelId 5 and playlistId 2 give 31 * 5 + 2 = 157; larger values wrap on int overflow,
// which affects only collisions, not equality.
int result = Long.hashCode(channelId);
result = 31 * result + Integer.hashCode(playlistId);
return result;
}

@Override
public String toString() {
return ConcatAndHash.startBuilderPair(this.playlistId, "ChannelProgramKey(playlistId=", ", channelId=", this.channelId)
.append(")").toString();
}
}
