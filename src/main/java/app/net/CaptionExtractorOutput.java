/*
 * Wraps an extractor output so that every text track goes through a CaptionTrackOutput, while seek
 * maps, other track types and the end-of-tracks signal go straight to the wrapped output. Wrappers
 * are cached by track id, so repeated track calls for one id return the same instance and keep its
 * buffered caption bytes. resetCaptionTracks clears the state of all of them at once.
 */
package app.net;

import androidx.media3.common.C;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.TrackOutput;

import java.util.HashMap;

@UnstableApi
public final class CaptionExtractorOutput implements ExtractorOutput {
    public final ExtractorOutput delegate;
    public final HashMap<Integer, CaptionTrackOutput> captionTracks = new HashMap<>();

    @Override
    public void seekMap(SeekMap seekMap) {
        delegate.seekMap(seekMap);
    }

    @Override
    public TrackOutput track(int id, @C.TrackType int type) {
        if (type != C.TRACK_TYPE_TEXT) {
            return delegate.track(id, type);
        }
        // The delegate is asked for a text track only once per id; later calls reuse the cached
        // wrapper.
        var track = captionTracks.get(id);
        if (track == null) {
            CaptionTrackOutput output = new CaptionTrackOutput(delegate.track(id, type));
            captionTracks.put(id, output);
            return output;
        }
        return track;
    }

    @Override
    public void endTracks() {
        delegate.endTracks();
    }

    public void resetCaptionTracks() {
        for (CaptionTrackOutput track : captionTracks.values()) {
            track.reset();
        }
    }

    public CaptionExtractorOutput(ExtractorOutput delegate) {
        this.delegate = delegate;
    }
}
