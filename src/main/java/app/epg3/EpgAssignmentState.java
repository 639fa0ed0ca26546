package app.epg3;

import java.util.ArrayList;

import epgdata.SourceOverride;

/**
 * The assignment editor's save request for one channel (built by the editor's
 * buildOverridePayload, saved by the database layer, handed back to the editor with the result):
 * the channel's tvg id, the logo mode (null when unchanged), the per-source guide channel ids,
 * the preferred source (null for none) with its strict flag, and the editor snapshot it was
 * built from.
 */
public final class EpgAssignmentState {
    public String tvgId;
    public String logoMode;
    public ArrayList<SourceOverride> sourceOverrides;
    public Long preferredSourceId;
    public boolean strictMode;
    public String snapshot;
}
