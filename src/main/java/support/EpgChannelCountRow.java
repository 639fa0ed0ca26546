package support;

/**
 * One row of EpgRoomDao's channel statistics: the channel key, its trimmed display name (null when
 * blank), the EPG source and the number of programmes counted for them.
 */
public final class EpgChannelCountRow {
    public String channel;
    public String displayName;
    public Long sourceId;
    public int programCount;
}
