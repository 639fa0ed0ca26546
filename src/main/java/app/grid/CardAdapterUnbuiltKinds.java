// A line of CardAdapter's poster binding that cannot compile here, set apart as it is, out of the build: it reads
// imageSink.target.requestArtwork(MediaItem2), while imageSink is a MyWaveCallbacks (kind 9, ClickHandler's grid) that
// has no target, and no artwork lookup by tmdbId exists in the tree.
package app.grid;

import android.text.TextUtils;

import app.ui.MediaItem2;

final class CardAdapterUnbuiltKinds {
    /** The poster binding's branch with no usable URL, before the default image; owner is the CardAdapter. */
    static void requestArtwork(CardAdapter owner, MediaItem2 mediaItem) {
                        // Artwork is requested from imageSink only when no usable URL exists and
                        // tmdbId is set. The default image is shown either way.
                        if (owner.imageSink != null && !TextUtils.isEmpty(mediaItem.tmdbId)) owner.imageSink.target.requestArtwork(mediaItem);
    }
}
