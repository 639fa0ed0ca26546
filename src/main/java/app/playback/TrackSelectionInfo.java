/*
 * Bundles a Media3 track group with a list of its tracks and a format; copying the list at
 * construction hides any later changes to the caller's list.
 */
package app.playback;

import androidx.media3.common.Format;
import androidx.media3.common.Tracks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TrackSelectionInfo {
    public final Tracks.Group group;
    @SuppressWarnings("rawtypes")
    public final List tracks;
    public final Format format;

    public TrackSelectionInfo(Tracks.Group group, ArrayList tracks, Format format) {
        this.group = group;
        // Keep an unmodifiable copy of the given list.
        this.tracks = Collections.unmodifiableList(new ArrayList<>(tracks));
        this.format = format;
    }
}
