/*
 * Holds, in final fields, one track's index within a Tracks.Group, its Format, the group itself,
 * and an OpenSubtitleCandidate kept in the field named support.
 */
package app.epg3;

import androidx.media3.common.Format;
import androidx.media3.common.Tracks;

import app.media.model.OpenSubtitleCandidate;

public final class TrackInfo {
    public final int trackIndex;
    public final Format format;
    public final Tracks.Group group;
    public final OpenSubtitleCandidate support;

    public TrackInfo(int trackIndex, Format format, Tracks.Group group, OpenSubtitleCandidate openSubtitleCandidate) {
        this.trackIndex = trackIndex;
        this.format = format;
        this.group = group;
        this.support = openSubtitleCandidate;
    }

}
