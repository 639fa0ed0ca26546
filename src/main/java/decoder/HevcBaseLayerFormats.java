package decoder;

import androidx.media3.common.Format;
import androidx.media3.container.NalUnitUtil;

import app.support.AppUtils;

/**
 * Derives the decoder-safe HEVC base-layer format from a Dolby Vision sample format.
 * The returned format is a working copy; the source format is never modified.
 */
public abstract class HevcBaseLayerFormats {

    /**
     * Returns a plain HEVC base-layer {@link Format}, or {@code null} if the sample does not
     * qualify (DRM present, not Dolby Vision, or no base-layer codecs string could be derived).
     */
    public static Format toHevcBaseLayerFormat(Format format) {
        // Encrypted samples are rejected. Either check alone is enough to accept a sample as Dolby
        // Vision.
        if (format == null
                || format.drmInitData != null
                || format.cryptoType != 0
                || (!AppUtils.isDolbyVisionFormat(format)
                    && !AppUtils.hasDolbyVisionCodec(format.sampleMimeType, format.codecs, "08"))) {
            return null;
        }
        final String codecs;
        // Unparseable initialization data means no fallback rather than a crash.
        try {
            codecs = NalUnitUtil.getH265BaseLayerCodecsString(format.initializationData);
        } catch (RuntimeException exception) {
            return null;
        }
        // A blank codecs string counts as not derivable.
        if (codecs == null || codecs.trim().isEmpty()) {
            return null;
        }
        // Only the MIME type and codecs change; all other fields carry over from the source.
        return format.buildUpon()
                .setSampleMimeType("video/hevc")
                .setCodecs(codecs)
                .build();
    }
}
