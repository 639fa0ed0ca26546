/*
 * Reads one track of a Tracks.Group once, at construction: its media track group, index, format,
 * support level and selection flag, all held in final fields.
 */
package app.player;

import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.Tracks;

public final class TrackOption {
    public final TrackGroup trackGroup;
    public final int trackIndex;
    public final Format format;
    public final int support;
    public final boolean selected;

    public TrackOption(Tracks.Group group, int index) {
        trackGroup = group.getMediaTrackGroup();
        trackIndex = index;
        format = group.getTrackFormat(index);
        support = group.getTrackSupport(index);
        selected = group.isTrackSelected(index);
    }
}
