package app.epg3;

import app.content.Setting;

import java.util.ArrayList;

/**
 * One guide channel offered to the channel assignment editor: the guide channel (channelId, or
 * channelIds when it stands for several), its tvgId and display name, the source it comes from
 * (sourceId, sourceIndex; sourceIds/sourceLabels for all that offer it), the playlist channels
 * already linked to it, how well it matches (matchScore, matchKind), how many programmes it
 * has, its logo, tags, aliases and settings. channelIds is null unless set.
 */
public final class EpgAssignmentCandidate {
    public long channelId;
    public ArrayList<Long> channelIds;
    public String tvgId;
    public String displayName;
    public int matchScore;
    public String matchKind;
    public long sourceId;
    public int sourceIndex;
    /** Every source that offers this guide channel, ids and labels paired by index (the candidate row lists them). */
    public ArrayList<Long> sourceIds = new ArrayList<>();
    public ArrayList<String> sourceLabels = new ArrayList<>();
    /** The playlist channels already linked to this guide channel, as one line of names. */
    public String linkedChannelNames;
    public int programmeCount;
    public String logoUrl;
    public ArrayList<String> tags = new ArrayList<>();
    public ArrayList<String> aliases = new ArrayList<>();
    public ArrayList<Setting> settings = new ArrayList<>();
}
