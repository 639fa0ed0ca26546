package app.tracks;

import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;

/**
 * The audio track the user picked, kept by AudioTrackSelector: the exact group and index are
 * tried first, the format's metadata when that group is gone. allowExceedCapabilities lets a track
 * that exceeds the renderer's capabilities be selected.
 */
public final class AudioTrackOverride {
    public final Format format;
    public final TrackGroup trackGroup;
    public final int trackIndex;
    public final boolean allowExceedCapabilities;

    public AudioTrackOverride(Format format, TrackGroup trackGroup, int trackIndex, boolean allowExceedCapabilities) {
        this.format = format;
        this.trackGroup = trackGroup;
        this.trackIndex = trackIndex;
        this.allowExceedCapabilities = allowExceedCapabilities;
    }
}
