package app.model;

/**
 * One row of the group auto-assignment screen: a playlist channel and the guide channel proposed
 * for it. name and matchReason default to empty strings, the other text fields start null.
 */
public final class ChannelProposal {
    /** The local channel id (what the editor opens). */
    public int channelId;
    public String name = "";
    /** The channel's EPG id now, and the guide channel id proposed for it. */
    public String currentEpgId;
    public String suggestedEpgId;
    /** The guide source of the proposal, its label and how many sources offer the same id. */
    public long sourceId;
    public String sourceName;
    public int sourceCount;
    /** Name score 0..100 of the proposal; 80 or more counts as high confidence. */
    public int confidence;
    /** Breaks ties between equal confidences (higher first). */
    public int score;
    public String matchReason = "";
    public String playlistChannels;
}
