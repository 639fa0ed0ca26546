/*
 * Wraps one track of a Media3 track group, caching its media track group and support level at
 * construction.
 */
package app.playback;

import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.Tracks;

public final class TrackOption {
    public final Tracks.Group group;
    public final TrackGroup trackGroup;
    public final int trackIndex;
    public final int support;

    public TrackOption(Tracks.Group group, int trackIndex) {
        this.group = group;
        this.trackGroup = group.getMediaTrackGroup();
        this.trackIndex = trackIndex;
        this.support = group.getTrackSupport(trackIndex);
    }

    public final boolean isSupported() {
        int support = this.support;
        // 4 and 3 are Media3's C.FORMAT_HANDLED and C.FORMAT_EXCEEDS_CAPABILITIES, so tracks that
        // exceed device limits still count as supported.
        return support == 4 || support == 3;
    }

    public final Format getFormat() {
        return trackGroup.getFormat(trackIndex);
    }
}
