package app.playback;

import androidx.media3.common.Format;

/**
 * A remembered track choice that new tracks are scored against. Unset strings are null and unset
 * ints are Format.NO_VALUE (roleFlags 0).
 */
public final class FormatMapper {
    public final String language;
    public final String label;
    public final String mimeType;
    public final String codecs;
    public final int channelCount;
    public final int accessibilityChannel;
    public final int roleFlags;
    public final boolean preferCaption;

    public FormatMapper(String language, String label, String mimeType, String codecs, int channelCount,
                        int accessibilityChannel, int roleFlags, boolean preferCaption) {
        this.language = language;
        this.label = label;
        this.mimeType = mimeType;
        this.codecs = codecs;
        this.channelCount = channelCount;
        this.accessibilityChannel = accessibilityChannel;
        this.roleFlags = roleFlags;
        this.preferCaption = preferCaption;
    }

    /** A preference applies only when one was built; null means no preference. */
    public static boolean isEnabled(FormatMapper preference) {
        return preference != null;
    }

    /** The audio preference for a track the user picked: the same fields saveAudioSelection stores. */
    public static FormatMapper fromFormat(Format format) {
        return new FormatMapper(format.language, format.label, format.sampleMimeType, format.codecs,
                format.channelCount, Format.NO_VALUE, 0, false);
    }
}
