/*
 * Holds the shared registry of synthetic CEA-608 channels. Each createChannelFormats call makes
 * four formats under a new id prefix and records each id as not yet detected, and
 * CaptionTrackOutput later sets an id to TRUE once real caption text appears on it. isAccepted
 * lets non-synthetic formats through and synthetic ones only after detection. The synchronized
 * static methods lock the class object, the same lock CaptionTrackOutput takes when it touches
 * captionDetected.
 */
package app.net;

import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

public abstract class Cea608Formats {
    public static final AtomicLong idCounter = new AtomicLong();
    /**
     * Keys are weak, so an entry can disappear once no strong reference to its id string remains;
     * a missing entry reads as not accepted.
     */
    public static final WeakHashMap<String, Boolean> captionDetected = new WeakHashMap<>();

    public static synchronized boolean isAccepted(Format format) {
        return !isSyntheticCea608(format)
                || Boolean.TRUE.equals(captionDetected.get(format.id));
    }

    public static boolean isSyntheticCea608(Format format) {
        return MimeTypes.APPLICATION_CEA608.equals(format.sampleMimeType)
                && format.id != null
                && format.id.startsWith("waveo:cea608:");
    }

    public static synchronized List<Format> createChannelFormats() {
        // Example: the third call yields ids waveo:cea608:3:1 through waveo:cea608:3:4, with
        // accessibility channels 1 to 4.
        var idPrefix = "waveo:cea608:" + idCounter.incrementAndGet() + ":";
        var channels = new ArrayList<Format>(4);
        for (int channel = 1; channel <= 4; channel++) {
            var id = idPrefix + channel;
            captionDetected.put(id, false);
            // The id is also carried as initialization data so that it can be recognized later.
            channels.add(new Format.Builder()
                    .setId(id)
                    .setSampleMimeType(MimeTypes.APPLICATION_CEA608)
                    .setAccessibilityChannel(channel)
                    .setInitializationData(Collections.singletonList(
                            id.getBytes(StandardCharsets.UTF_8)))
                    .build());
        }
        return Collections.unmodifiableList(channels);
    }
}
