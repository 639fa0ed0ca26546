/*
 * Immutable bundle that pairs a media3 track group with its TrackIndexHelper and a Format, so the
 * three travel together as one value.
 */
package app.epg3;

import androidx.media3.common.Format;
import androidx.media3.common.Tracks;

import tracks.TrackIndexHelper;

public final class TrackGroupInfo {
    public final Tracks.Group trackGroup;
    public final TrackIndexHelper trackInfo;
    public final Format format;

    public TrackGroupInfo(Tracks.Group trackGroup, TrackIndexHelper trackInfo, Format format) {
        this.trackGroup = trackGroup;
        this.trackInfo = trackInfo;
        this.format = format;
    }
}
