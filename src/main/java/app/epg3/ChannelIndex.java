package app.epg3;

/**
 * The guide's channel rows looked up by channel id and by row. It reads the live ProgramGuide, so
 * it always answers for the rows the guide holds now.
 */
public final class ChannelIndex {
    public final ProgramGuide guide;

    public ChannelIndex(ProgramGuide guide) {
        this.guide = guide;
    }

    /** Row of the channel with this id, or null when the guide does not hold it. */
    public Integer indexOf(String channelId) {
        return guide.getChannelPosition(channelId);
    }

    /** Channel of the row, or null outside the guide's rows. */
    public GuideChannelItem channelAt(int row) {
        return guide.getChannel(row);
    }
}
