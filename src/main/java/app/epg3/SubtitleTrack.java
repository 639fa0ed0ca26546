/*
 * Holds one subtitle option: its id, URL and label, the media3 subtitle configuration, the
 * candidate it came from, and a parsed Subtitle. Every field is final and set once by the
 * constructor.
 */
package app.epg3;

import androidx.media3.common.MediaItem;
import androidx.media3.extractor.text.Subtitle;

import app.media.model.OpenSubtitleCandidate;

public final class SubtitleTrack {

    public final long id;
    public final String url;
    public final String label;

    public final MediaItem.SubtitleConfiguration config;

    public final OpenSubtitleCandidate provider;

    public final Subtitle subtitle;

    public SubtitleTrack(
            long id,
            String url,
            String label,
            MediaItem.SubtitleConfiguration config,
            OpenSubtitleCandidate provider,
            Subtitle subtitle) {
        this.id = id;
        this.url = url;
        this.label = label;
        this.config = config;
        this.provider = provider;
        this.subtitle = subtitle;
    }

}
