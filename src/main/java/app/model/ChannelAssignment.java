package app.model;

/**
 * One row of the EPG assignment list and of the catalog's channel picker: a playlist channel with its
 * saved guide assignment.
 * name starts as an empty string, the other text fields and the boxed ids start null.
 */
public final class ChannelAssignment {
    /** The local channel id (what the editor opens). */
    public int channelId;
    /** The channel's group id; null when the channel has no group. */
    public Long groupId;
    public String name = "";
    /** The channel's name as the playlist gives it, and the user's own name for it (empty = none). */
    public String originalName;
    public String customName;
    /** The channel's guide id; null or empty when it has none. */
    public String tvgId;
    /** True when the channel already has a guide assignment (the "only unassigned" filter hides it). */
    public boolean assigned;
    /** The preferred EPG source (null or 0 = none), its label, and whether only that source is used. */
    public Long preferredSourceId;
    public String preferredSourceName;
    public boolean strictMode;
    /** How many guide mappings the channel has. */
    public int mappingCount;
}
