package stalker;

/**
 * One guide entry read from a Stalker portal. start and stop are epoch seconds.
 */
public final class EpgProgram {
    public final long start;
    public final long stop;
    public final String channelId;
    public final String title;
    public final String description;
    public final String iconUrl;

    public EpgProgram(long start, long stop, String channelId, String title, String description, String iconUrl) {
        this.start = start;
        this.stop = stop;
        this.channelId = channelId;
        this.title = title;
        this.description = description;
        this.iconUrl = iconUrl;
    }
}
