/*
 * Classifies audio Formats into codec name string resources and picks the Format that best keeps
 * Dolby Atmos information. getCodecNameRes decides first by MIME type and then by the codecs
 * string, using boundary-anchored patterns. It then upgrades Dolby Digital Plus or TrueHD to an
 * Atmos variant based on codec and label text, filtered by isAtmosName. describeFormat and
 * describePassthroughFormat turn that resource into text. resolveAtmosFormat uses it to choose
 * between a requested format, the selected track's format and their merge.
 */
package app.player;

import android.content.Context;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.Label;
import androidx.media3.common.Tracks;

import com.albevo.wavetvplayer.R;

import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

public abstract class AudioFormats {

    /**
     * Each pattern is wrapped by compile, so a match must be bounded by a non-alphanumeric
     * character or by the string's ends. getCodecNameRes uses ec3Pattern on its own as an Atmos
     * marker.
     */
    public static final Pattern eac3Pattern = compile("e-?ac-?3|ec-?3|ec\\+3");
    public static final Pattern ac3Pattern = compile("ac-?3");
    public static final Pattern trueHdPattern = compile("true[-_ ]?hd|mlpa");
    public static final Pattern ec3Pattern = compile("ec\\+3");
    public static final Pattern atmosPattern = compile("atmos");
    public static final Pattern jocPattern = compile("joc");
    /**
     * Catches negations written before or after the word, such as "no atmos", "without Dolby
     * Atmos" or "atmos: off".
     */
    public static final Pattern negatedAtmosPattern = Pattern.compile(
            "(?:\\b(?:no|not|non|without|sans)\\b[\\s:_-]*(?:dolby\\s+)?(?:atmos|joc)\\b)"
                    + "|(?:\\b(?:atmos|joc)\\b[\\s:_=-]*(?:no|off|false|disabled)\\b)",
            Pattern.CASE_INSENSITIVE);

    /**
     * Only the first selected track in the first audio group that has one is examined, because
     * every path inside the inner loop returns. A requested format with neither MIME type nor
     * codecs is replaced outright by the selected one.
     */
    public static Format resolveAtmosFormat(Format requestedFormat, Tracks tracks) {
        if (tracks == null) {
            return requestedFormat;
        }
        for (Tracks.Group group : tracks.getGroups()) {
            if (group.getType() != C.TRACK_TYPE_AUDIO) {
                continue;
            }
            for (int index = 0; index < group.length; index++) {
                if (!group.isTrackSelected(index)) {
                    continue;
                }
                Format selectedFormat = group.getTrackFormat(index);
                if (requestedFormat == null
                        || (trimmed(requestedFormat.sampleMimeType).isEmpty()
                        && trimmed(requestedFormat.codecs).isEmpty())) {
                    return selectedFormat;
                }
                // Merging is only used when the selected track is unambiguously the requested one;
                // otherwise the requested format is returned unchanged.
                if (!isUniqueSelectedTrack(selectedFormat, requestedFormat, tracks)) {
                    return requestedFormat;
                }
                Format mergedFormat = requestedFormat.withManifestFormatInfo(selectedFormat);
                int mergedCodec = getCodecNameRes(mergedFormat);
                int requestedCodec = getCodecNameRes(requestedFormat);
                // If the merge lost an Atmos classification that the requested format had, the
                // requested format is kept. Example: requested codecs "ec+3" classify as Dolby
                // Digital Plus Atmos, so a merge that yields plain Dolby Digital Plus loses to the
                // requested format.
                boolean mergedAtmos = (requestedCodec == R.string.codec_dolby_digital_plus_atmos
                        && mergedCodec == R.string.codec_dolby_digital_plus)
                        || (requestedCodec == R.string.codec_dolby_truehd_atmos
                        && mergedCodec == R.string.validation_dolby_truehd);
                if (mergedAtmos) {
                    return requestedFormat;
                }
                int manifestCodec = getCodecNameRes(selectedFormat);
                // In the same way, Atmos that only the manifest track shows is kept by returning
                // the selected format itself.
                boolean manifestAtmos = (manifestCodec == R.string.codec_dolby_digital_plus_atmos
                        && mergedCodec == R.string.codec_dolby_digital_plus)
                        || (manifestCodec == R.string.codec_dolby_truehd_atmos
                        && mergedCodec == R.string.validation_dolby_truehd);
                return manifestAtmos ? selectedFormat : mergedFormat;
            }
        }
        return requestedFormat;
    }

    public static boolean isAtmosName(String value, boolean allowJoc) {
        // A null value, or a negation anywhere in the text, wins over an Atmos match. "joc" counts
        // only when allowJoc is set. Example: "English Atmos" gives true and "Atmos off" gives
        // false.
        if (value == null || negatedAtmosPattern.matcher(value).find()) {
            return false;
        }
        return atmosPattern.matcher(value).find()
                || (allowJoc && jocPattern.matcher(value).find());
    }

    /**
     * Checks the single label first, then each entry of labels; format and its labels list must be
     * non-null.
     */
    public static boolean hasAtmosLabel(Format format, boolean allowJoc) {
        if (isAtmosName(format.label, allowJoc)) {
            return true;
        }
        for (Label label : format.labels) {
            if (isAtmosName(label.value, allowJoc)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isUniqueSelectedTrack(
            Format selectedTrackFormat, Format requestedFormat, Tracks tracks) {
        // Both formats need the same non-blank id and the same language, and the requested format
        // needs a MIME type or codecs.
        if (requestedFormat == null
                || tracks == null
                || trimmed(selectedTrackFormat.id).isEmpty()
                || (trimmed(requestedFormat.sampleMimeType).isEmpty()
                && trimmed(requestedFormat.codecs).isEmpty())
                || !Objects.equals(selectedTrackFormat.id, requestedFormat.id)
                || !Objects.equals(selectedTrackFormat.language, requestedFormat.language)) {
            return false;
        }
        int matches = 0;
        boolean selected = false;
        for (Tracks.Group group : tracks.getGroups()) {
            if (group.getType() != C.TRACK_TYPE_AUDIO) {
                continue;
            }
            for (int index = 0; index < group.length; index++) {
                Format candidate = group.getTrackFormat(index);
                if (Objects.equals(candidate.id, selectedTrackFormat.id)) {
                    matches++;
                    // The reference comparison requires the matching candidate to be the very
                    // Format instance passed in, not merely an equal one.
                    selected |= candidate == selectedTrackFormat && group.isTrackSelected(index);
                }
            }
        }
        // If the id appears on more than one audio track, the result is false even when one of
        // them is selected.
        return matches == 1 && selected;
    }

    public static String describeFormat(Context context, Format format) {
        if (format == null) {
            return "";
        }
        // Falls back first to the MIME subtype in upper case, so "audio/mpeg" gives "MPEG". After
        // that it falls back to the trimmed codecs string, which may be empty.
        int codecName = getCodecNameRes(format);
        if (codecName != 0) {
            return context.getString(codecName);
        }
        String mimeType = trimmed(format.sampleMimeType).toLowerCase(Locale.ROOT);
        return mimeType.isEmpty() ? trimmed(format.codecs)
                : mimeType.replace("audio/", "").toUpperCase(Locale.ROOT);
    }

    public static String describePassthroughFormat(Context context, Format format) {
        if (format == null) {
            return "";
        }
        int codecName = getCodecNameRes(format);
        // Only the two Dolby Digital Plus variants get passthrough-specific wording; every other
        // codec reuses describeFormat.
        if (codecName == R.string.codec_dolby_digital_plus_atmos) {
            return context.getString(R.string.audio_passthrough_format_eac3_joc);
        }
        if (codecName == R.string.codec_dolby_digital_plus) {
            return context.getString(R.string.audio_passthrough_format_eac3);
        }
        return describeFormat(context, format);
    }

    public static int getCodecNameRes(Format format) {
        // Returns 0 when neither the MIME type nor the codecs string is recognised; format must be
        // non-null.
        String mimeType = trimmed(format.sampleMimeType).toLowerCase(Locale.ROOT);
        String codecs = trimmed(format.codecs).toLowerCase(Locale.ROOT);
        int codecName;
        switch (mimeType) {
            case "audio/eac3-joc":
                codecName = R.string.codec_dolby_digital_plus_atmos;
                break;
            case "audio/ac3":
                codecName = R.string.validation_dolby_digital;
                break;
            case "audio/eac3":
                codecName = R.string.codec_dolby_digital_plus;
                break;
            case "audio/vnd.dts.hd":
            case "audio/dts-hd":
                codecName = R.string.codec_dts_hd;
                break;
            case "audio/vnd.dts":
            case "audio/dts":
                codecName = R.string.codec_dts;
                break;
            case "audio/true-hd":
            case "audio/truehd":
                codecName = R.string.validation_dolby_truehd;
                break;
            case "audio/mp4":
            case "audio/mp4a-latm":
                codecName = R.string.codec_aac;
                break;
            case "audio/opus":
                codecName = R.string.codec_opus;
                break;
            case "audio/flac":
                codecName = R.string.codec_flac;
                break;
            case "audio/vorbis":
                codecName = R.string.codec_vorbis;
                break;
            case "audio/raw":
                codecName = R.string.codec_pcm;
                break;
            default:
                codecName = 0;
                break;
        }
        if (codecName == 0) {
            // Order matters in this fallback. "dts" is a substring of "dtshd", so DTS-HD is tested
            // first. The bounded patterns also keep "eac3" from matching ac3Pattern.
            if (eac3Pattern.matcher(codecs).find()) {
                codecName = R.string.codec_dolby_digital_plus;
            } else if (ac3Pattern.matcher(codecs).find()) {
                codecName = R.string.validation_dolby_digital;
            } else if (trueHdPattern.matcher(codecs).find()) {
                codecName = R.string.validation_dolby_truehd;
            } else if (codecs.contains("dts-hd") || codecs.contains("dtshd") || codecs.contains("dtsh") || codecs.contains("dtsl")) {
                codecName = R.string.codec_dts_hd;
            } else if (codecs.contains("dts")) {
                codecName = R.string.codec_dts;
            } else if (codecs.contains("mp4a") || codecs.contains("aac")) {
                codecName = R.string.codec_aac;
            } else if (codecs.contains("opus")) {
                codecName = R.string.codec_opus;
            } else if (codecs.contains("flac")) {
                codecName = R.string.codec_flac;
            } else if (codecs.contains("vorbis")) {
                codecName = R.string.codec_vorbis;
            } else if (codecs.contains("pcm")) {
                codecName = R.string.codec_pcm;
            }
        }
        // The Atmos upgrade runs after both lookups. Example: MIME "audio/eac3" with codecs "ec+3"
        // becomes Dolby Digital Plus Atmos. Codecs "ec-3" with the label "No Atmos" stays plain.
        if (codecName == R.string.codec_dolby_digital_plus_atmos) {
            return codecName;
        }
        if (codecName == R.string.codec_dolby_digital_plus) {
            if (ec3Pattern.matcher(codecs).find()
                    || isAtmosName(codecs, true)
                    || hasAtmosLabel(format, true)) {
                return R.string.codec_dolby_digital_plus_atmos;
            }
            return codecName;
        }
        // TrueHD is upgraded only on the word "atmos"; "joc" is ignored here.
        if (codecName == R.string.validation_dolby_truehd
                && (isAtmosName(codecs, false) || hasAtmosLabel(format, false))) {
            return R.string.codec_dolby_truehd_atmos;
        }
        return codecName;
    }

    /**
     * The leading boundary character is consumed, while the trailing one is only looked ahead at.
     */
    public static Pattern compile(String codecPattern) {
        return Pattern.compile(
                "(?:^|[^a-z0-9])(?:" + codecPattern + ")(?=$|[^a-z0-9])",
                Pattern.CASE_INSENSITIVE);
    }

    /**
     * Maps null to an empty string so callers can call isEmpty without a null check.
     */
    public static String trimmed(String value) {
        return value == null ? "" : value.trim();
    }
}
