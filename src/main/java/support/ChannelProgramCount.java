package support;

/**
 * Number of programmes stored for one channel key.
 */
public final class ChannelProgramCount {
    public String channel;
    public int programCount;
}
