/*
 * Picks, remembers and labels audio, subtitle and video tracks for a media3 Player, keeping the
 * remembered choices in the "IPTVPrefs" SharedPreferences. saveAudioSelection and
 * saveSubtitleSelection write a chosen Format's attributes there, and loadAudioPreference and
 * applyTrackPreferences later read them back into the audioPreference and subtitlePreference
 * fields. applyTrackPreferences also sets up the text part of a DefaultTrackSelector parameters
 * builder. findBestTrack lists the tracks of one type, scores each against a FormatMapper
 * preference and, for audio, breaks ties with isBetterTrack; the override methods and
 * applyVideoTrackMode then pin tracks through TrackSelectionOverride. The remaining static helpers
 * build display labels and normalise languages and strings.
 */
package app.playback;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;


import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import app.core.PlayerSettings;

/**
 * Instance state is only the four public fields; every other member is static and works on the
 * Player, Format or SharedPreferences it is given.
 */
public final class TrackPreferenceHelper {
    /**
     * Stays null until loadAudioPreference finds at least one stored audio attribute;
     * matchesAudioLanguage returns false while it is null.
     */
    public FormatMapper audioPreference;
    public FormatMapper subtitlePreference;
    public String selectedLanguage;
    /**
     * Written by applyTrackPreferences on every call, including the failure path, and then read
     * back by the same method to choose how the builder is configured.
     */
    public boolean subtitlesDisabled;

    /**
     * Rebuilds audioPreference from stored keys; when nothing is stored or reading fails, the
     * field keeps whatever value it already had, because it is never reset here.
     */
    public void loadAudioPreference(Context context) {
        try {
            SharedPreferences preferences =
                    context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);

            // Passing the result through nullIfEmpty makes an empty stored value count as absent
            // in the check below, the same as a missing key.
            String language = nullIfEmpty(PlayerSettings.getPreferredUrl(
                    context,
                    "pref_audio_default_language",
                    "tv_audio_language",
                    true
            ));

            String label = nullIfEmpty(preferences.getString("tv_audio_label", null));
            String mimeType = nullIfEmpty(preferences.getString("tv_audio_mime", null));
            String codecs = nullIfEmpty(preferences.getString("tv_audio_codecs", null));
            // Format.NO_VALUE is the marker for "no channel count stored", so the check below
            // treats it as unset.
            int channelCount = preferences.getInt("tv_audio_channel_count", Format.NO_VALUE);

            // A single stored attribute is enough; for example, a stored channel count of 6 with
            // no language still creates a preference.
            if (!TextUtils.isEmpty(language)
                    || !TextUtils.isEmpty(label)
                    || !TextUtils.isEmpty(mimeType)
                    || !TextUtils.isEmpty(codecs)
                    || channelCount != Format.NO_VALUE) {

                // The accessibility channel, role flags and caption flag get their empty values
                // because audioPreferenceMatchScore never reads them.
                audioPreference = new FormatMapper(
                        language,
                        label,
                        mimeType,
                        codecs,
                        channelCount,
                        Format.NO_VALUE,
                        0,
                        false
                );
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Must run before the returned builder is built, since it both refreshes subtitlePreference
     * and subtitlesDisabled and writes the text-track settings into the builder from them.
     */
    public void applyTrackPreferences(Context context,
                                      DefaultTrackSelector.Parameters.Builder builder) {
        try {
            SharedPreferences preferences =
                    context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);

            boolean enabledByDefault =
                    preferences.getBoolean("subtitles_enabled_default", false);

            // Subtitles are off unless the stored flag was explicitly set to true, so a fresh
            // install starts with text tracks disabled.
            subtitlesDisabled = !enabledByDefault;

            if (!enabledByDefault) {
                subtitlePreference = null;
            } else {
                // An empty value becomes null, so a missing language leaves the preference
                // language-free rather than matching an empty string.
                String preferredLanguage = nullIfEmpty(PlayerSettings.getPreferredUrl(
                        context,
                        "pref_subtitle_default_language",
                        "tv_subtitle_language",
                        true
                ));

                String label = nullIfEmpty(preferences.getString("tv_subtitle_label", null));
                String mimeType = nullIfEmpty(preferences.getString("tv_subtitle_mime", null));
                int accessibilityChannel = preferences.getInt(
                        "tv_subtitle_accessibility_channel",
                        Format.NO_VALUE
                );

                // Role flags default to 0, which the code below treats as "no role stored".
                int roleFlags = preferences.getInt("tv_subtitle_role_flags", 0);
                boolean preferCaption = preferences.getBoolean(
                        "tv_subtitle_prefer_caption",
                        false
                );

                // A caption preference replaces the stored flags with just ROLE_FLAG_CAPTION; for
                // example, stored caption|subtitle becomes caption only.
                if (preferCaption) {
                    roleFlags = C.ROLE_FLAG_CAPTION;
                }

                subtitlePreference = new FormatMapper(
                        preferredLanguage,
                        label,
                        mimeType,
                        null,
                        Format.NO_VALUE,
                        accessibilityChannel,
                        roleFlags,
                        preferCaption
                );
            }
        } catch (Exception ignored) {
            // Any failure reading preferences is treated as subtitles off, so the builder below
            // still gets a consistent configuration.
            subtitlesDisabled = true;
            subtitlePreference = null;
        }

        if (subtitlesDisabled) {
            // Besides disabling the text type, the language, role and undetermined-language
            // preferences are reset to neutral values so none left over from earlier parameters
            // remain in force.
            builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                    .setPreferredTextLanguage("")
                    .setPreferredTextRoleFlags(0)
                    .setSelectUndeterminedTextLanguage(false);
            return;
        }

        // A stored value of 0, or no preference at all, falls back to caption|subtitle so tracks
        // with either role are favoured equally.
        int roleFlags = subtitlePreference != null
                ? subtitlePreference.roleFlags
                : 0;

        if (roleFlags == 0) {
            roleFlags = C.ROLE_FLAG_CAPTION | C.ROLE_FLAG_SUBTITLE;
        }

        boolean preferCaption = subtitlePreference != null && subtitlePreference.preferCaption;

        String language = subtitlePreference != null
                ? subtitlePreference.language
                : null;

        // A null language is passed to the builder as an empty string.
        if (TextUtils.isEmpty(language)) {
            language = "";
        }

        // Tracks with no declared language stay selectable when captions are preferred or no
        // language is set; for example, language "fr" with preferCaption false sets this to false,
        // but an empty language sets it to true.
        builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                .setPreferredTextLanguage(language)
                .setPreferredTextRoleFlags(roleFlags)
                .setSelectUndeterminedTextLanguage(
                        preferCaption || TextUtils.isEmpty(language)
                );
    }

    /**
     * Comparison goes through languageMatches, so "en" and "eng" both count as the same language.
     */
    public boolean matchesAudioLanguage(Format format) {
        FormatMapper preference = audioPreference;
        return preference != null && format != null && languageMatches(preference.language, format.language);
    }

    /**
     * Any earlier audio overrides are cleared first so only this one track stays pinned, and the
     * audio type is re-enabled in case it had been disabled.
     */
    public static void overrideAudioTrack(Player player, TrackOption selectedOption) {
        TrackSelectionOverride override = new TrackSelectionOverride(selectedOption.trackGroup, Collections.singletonList(selectedOption.trackIndex));

        player.setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon()
                .clearOverridesOfType(C.TRACK_TYPE_AUDIO)
                .setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, false)
                .setOverrideForType(override)
                .build());

        // Playback is resumed only when it was already meant to be playing, so a paused player
        // stays paused after the switch.
        if(player.getPlayWhenReady()){
            player.play();
        }
    }

    /**
     * The selected option's format must be non-null, because its language is read without a check.
     */
    public static void overrideSubtitleTrack(Player player, TrackOption selectedOption) {
        TrackSelectionOverride override = new TrackSelectionOverride(selectedOption.trackGroup, Collections.singletonList(selectedOption.trackIndex));
        Format format = selectedOption.getFormat();

        TrackSelectionParameters.Builder parameters = player.getTrackSelectionParameters().buildUpon()
                .clearOverridesOfType(C.TRACK_TYPE_TEXT)
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                .setOverrideForType(override);

        // The track's language and the caption|subtitle role preference are written into the
        // parameters as well as the override, so they stay there after the override is later
        // cleared.
        if (!TextUtils.isEmpty(format.language)) {
            parameters.setPreferredTextLanguage(format.language);
        }

        parameters.setPreferredTextRoleFlags(C.ROLE_FLAG_CAPTION | C.ROLE_FLAG_SUBTITLE);
        player.setTrackSelectionParameters(parameters.build());
    }

    // Mode 0 = automatic, 1 = HDR, 2 = SDR.
    public static boolean applyVideoTrackMode(Player player, int mode, boolean hdrCapable) {
        // Returns false without touching the parameters when there is no player or no current
        // track; every other path replaces the video overrides and returns true.
        if (player == null) {
            return false;
        }

        Tracks tracks = player.getCurrentTracks();

        if (tracks == null || tracks.getGroups().isEmpty()) {
            return false;
        }

        // HDR requested on a device without HDR support falls back to automatic selection.
        if (mode == 1) {
            if (!hdrCapable) {
                mode = 0;
            }
        }

        TrackSelectionInfo selectedTrack = null;

        // Mode values other than 1 and 2 leave selectedTrack null and fall through to automatic
        // selection below.
        if (mode == 1) {
            selectedTrack = findBestVideoGroup(tracks, true);
        } else if (mode == 2) {
            selectedTrack = findBestVideoGroup(tracks, false);
        }

        // When no group has a track of the requested kind, automatic selection is used instead;
        // for example, SDR requested on a stream whose only video is HDR.
        if (selectedTrack == null && mode != 0) {
            mode = 0;
        }

        // Earlier video overrides are always cleared, so automatic mode means no video override at
        // all.
        TrackSelectionParameters.Builder parameters =
                player.getTrackSelectionParameters()
                        .buildUpon()
                        .clearOverridesOfType(C.TRACK_TYPE_VIDEO);

        if (mode == 0 || selectedTrack == null) {
            player.setTrackSelectionParameters(parameters.build());
            return true;
        }

        // The override lists every matching track of the chosen group, not only the best one, so
        // the player can still adapt between them.
        player.setTrackSelectionParameters(
                parameters
                        .setOverrideForType(
                                new TrackSelectionOverride(
                                        selectedTrack.group.getMediaTrackGroup(),
                                        selectedTrack.tracks
                                )
                        )
                        .build()
        );

        return true;
    }

    /**
     * Returns null when no video group has a supported track of the requested kind; otherwise it
     * returns the group whose best matching format wins under isBetterVideoFormat, together with
     * all of that group's matching track indices.
     */
    public static TrackSelectionInfo findBestVideoGroup(Tracks tracks, boolean wantHdr) {
        TrackSelectionInfo bestTrack = null;

        for (Tracks.Group group : tracks.getGroups()) {
            if (group.getType() != C.TRACK_TYPE_VIDEO) {
                continue;
            }

            ArrayList<Integer> selectedTracks = new ArrayList<>();
            Format bestFormat = null;

            for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                int support = group.getTrackSupport(trackIndex);

                // Tracks reported as exceeding device capabilities are kept as well as fully
                // handled ones; all other support levels are skipped.
                if (support != C.FORMAT_HANDLED && support != C.FORMAT_EXCEEDS_CAPABILITIES) {
                    continue;
                }

                Format format = group.getTrackFormat(trackIndex);
                boolean formatIsHdr = false;

                if (format != null) {
                    String mimeType = format.sampleMimeType;

                    // A track counts as HDR when its MIME type starts with the Dolby Vision type,
                    // or its color info uses PQ or HLG transfer or the BT.2020 color space; a null
                    // format or one without color info counts as SDR.
                    if (!TextUtils.isEmpty(mimeType)
                            && mimeType.startsWith(MimeTypes.VIDEO_DOLBY_VISION)) {
                        formatIsHdr = true;
                    } else if (format.colorInfo != null) {
                        int transfer = format.colorInfo.colorTransfer;

                        formatIsHdr =
                                transfer == C.COLOR_TRANSFER_ST2084
                                        || transfer == C.COLOR_TRANSFER_HLG
                                        || format.colorInfo.colorSpace == C.COLOR_SPACE_BT2020;
                    }
                }

                if (wantHdr != formatIsHdr) {
                    continue;
                }

                selectedTracks.add(trackIndex);

                // A null format is still added to the index list, but isBetterVideoFormat rejects
                // it, so it never becomes the group's best format.
                if (isBetterVideoFormat(format, bestFormat)) {
                    bestFormat = format;
                }
            }

            // Groups with no matching track are skipped.
            if (selectedTracks.isEmpty() || bestFormat == null) {
                continue;
            }

            TrackSelectionInfo candidate =
                    new TrackSelectionInfo(group, selectedTracks, bestFormat);

            // The comparison is strict, so when two groups' best formats tie, the earlier group is
            // kept.
            if (bestTrack == null || isBetterVideoFormat(candidate.format, bestTrack.format)) {
                bestTrack = candidate;
            }
        }

        return bestTrack;
    }

    /**
     * Compares pixel area first and bitrate second, counting negative values such as
     * Format.NO_VALUE as 0; for example, 1920×1080 = 2,073,600 beats 1280×720 = 921,600, and at
     * equal area 5,000,000 bps beats 3,000,000. A full tie returns false, so callers keep the
     * current format.
     */
    public static boolean isBetterVideoFormat(Format candidate, Format current) {
        if (candidate == null) {
            return false;
        }

        if (current == null) {
            return true;
        }

        int candidateArea =
                Math.max(0, candidate.width)
                        * Math.max(0, candidate.height);

        int currentArea =
                Math.max(0, current.width)
                        * Math.max(0, current.height);

        if (candidateArea != currentArea) {
            return candidateArea > currentArea;
        }

        return Math.max(0, candidate.bitrate)
                > Math.max(0, current.bitrate);
    }

    /**
     * Nothing is saved unless the format has a known language, a label, a MIME type or codecs, so
     * a track with none of these leaves the previous choice in place.
     */
    public static void saveAudioSelection(Context context, Format format) {
        String language = format.language;

        if (!isKnownLanguage(language)
                && TextUtils.isEmpty(format.label)
                && TextUtils.isEmpty(format.sampleMimeType)
                && TextUtils.isEmpty(format.codecs)) {
            return;
        }

        try {
            SharedPreferences.Editor editor =
                    context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit();

            // An undetermined language is stored as absent rather than as "und".
            putOrRemove(
                    editor,
                    "tv_audio_language",
                    isKnownLanguage(format.language)
                            ? format.language
                            : null
            );
            putOrRemove(editor, "tv_audio_label", format.label);
            putOrRemove(editor, "tv_audio_mime", format.sampleMimeType);
            putOrRemove(editor, "tv_audio_codecs", format.codecs);
            // The channel count is written even when it is Format.NO_VALUE, which
            // loadAudioPreference then reads back as "not set".
            editor.putInt("tv_audio_channel_count", format.channelCount);
            editor.apply();

            // This receives the raw format language, not the filtered value stored above.
            PlayerSettings.savePlayerPreferences(
                    context,
                    format.language,
                    "pref_audio_default_language",
                    "tv_audio_language"
            );
        } catch (Exception ignored) {
        }
    }

    // A null format turns subtitles off by default and forgets the saved subtitle choice.
    public static void saveSubtitleSelection(Context context, Format format) {
        try {
            SharedPreferences.Editor editor =
                    context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit();

            // After this, the next applyTrackPreferences call finds the enabled flag false and
            // disables text tracks.
            if (format == null) {
                editor.putBoolean("subtitles_enabled_default", false)
                        .remove("tv_subtitle_language")
                        .remove("tv_subtitle_label")
                        .remove("tv_subtitle_mime")
                        .remove("tv_subtitle_accessibility_channel")
                        .remove("tv_subtitle_role_flags")
                        .remove("tv_subtitle_prefer_caption")
                        .apply();
                return;
            }

            // The caption flag is derived from isClosedCaption, which makes applyTrackPreferences
            // later narrow the role flags to ROLE_FLAG_CAPTION.
            editor.putBoolean("subtitles_enabled_default", true)
                    .putInt("tv_subtitle_accessibility_channel", format.accessibilityChannel)
                    .putInt("tv_subtitle_role_flags", format.roleFlags)
                    .putBoolean("tv_subtitle_prefer_caption", isClosedCaption(format));
            putOrRemove(
                    editor,
                    "tv_subtitle_language",
                    isKnownLanguage(format.language)
                            ? format.language
                            : null
            );
            putOrRemove(editor, "tv_subtitle_label", format.label);
            putOrRemove(editor, "tv_subtitle_mime", format.sampleMimeType);
            editor.apply();

            PlayerSettings.savePlayerPreferences(
                    context,
                    format.language,
                    "pref_subtitle_default_language",
                    "tv_subtitle_language"
            );
        } catch (Exception ignored) {
        }
    }

    /**
     * Decides in order: support level, then (only with preferMultiChannel) membership in the
     * isAc3Family list, then channel count, sample rate, bitrate and finally the lower
     * audioCodecRank. For example, two handled 6-channel, 48 kHz tracks at equal bitrate are
     * ordered by rank, and the candidate wins only when its rank is strictly lower. Any null
     * currentBest loses; candidate must be non-null.
     */
    public static boolean isBetterTrack(TrackOption candidate, TrackOption currentBest, boolean preferMultiChannel) {
        if (currentBest == null) {
            return true;
        }

        // When support levels differ, the candidate wins only if it is the fully handled one.
        if (candidate.support != currentBest.support) {
            return candidate.support == C.FORMAT_HANDLED;
        }

        Format candidateFormat = candidate.getFormat();
        Format currentFormat = currentBest.getFormat();

        if (preferMultiChannel) {
            boolean candidateAc3 = isAc3Family(lowerCaseOrEmpty(candidateFormat.sampleMimeType));
            boolean currentAc3 = isAc3Family(lowerCaseOrEmpty(currentFormat.sampleMimeType));

            if (candidateAc3 != currentAc3) {
                return candidateAc3;
            }
        }

        // Unknown or negative channel counts count as 0, so any track that declares channels beats
        // one that does not.
        int candidateChannels = nonNegativeOrZero(candidateFormat.channelCount);
        int currentChannels = nonNegativeOrZero(currentFormat.channelCount);

        if (candidateChannels != currentChannels) {
            return candidateChannels > currentChannels;
        }

        int candidateSampleRate = nonNegativeOrZero(candidateFormat.sampleRate);
        int currentSampleRate = nonNegativeOrZero(currentFormat.sampleRate);

        if (candidateSampleRate != currentSampleRate) {
            return candidateSampleRate > currentSampleRate;
        }

        int candidateBitrate = nonNegativeOrZero(candidateFormat.bitrate);
        int currentBitrate = nonNegativeOrZero(currentFormat.bitrate);

        if (candidateBitrate != currentBitrate) {
            return candidateBitrate > currentBitrate;
        }

        return audioCodecRank(lowerCaseOrEmpty(candidateFormat.sampleMimeType), preferMultiChannel)
                < audioCodecRank(lowerCaseOrEmpty(currentFormat.sampleMimeType), preferMultiChannel);
    }

    /**
     * The switch needs a lowercase, non-null string, which lowerCaseOrEmpty provides; the list
     * includes the DTS and TrueHD types as well as the AC-3 family.
     */
    private static boolean isAc3Family(String mimeType) {
        switch (mimeType) {
            case "audio/eac3-joc":
            case "audio/dts-hd":
            case "audio/vnd.dts":
            case "audio/truehd":
            case "audio/ac3":
            case "audio/ac4":
            case "audio/dts":
            case "audio/eac3":
            case "audio/vnd.dts.hd":
            case "audio/true-hd":
                return true;
            default:
                return false;
        }
    }

    // Lower values rank a codec higher.
    public static int audioCodecRank(String mimeType, boolean preferMultiChannel){
        // With preferMultiChannel, E-AC-3 JOC ranks 1, E-AC-3 2 and AC-3 3; without it, AAC ranks
        // 1 and AC-3 2. Unlisted types rank 100 in both tables, and the switch requires a
        // non-null, lowercase value.
        if(preferMultiChannel){
            switch (mimeType) {
                case "audio/eac3-joc":
                    return 1;

                case "audio/dts-hd":
                case "audio/vnd.dts.hd":
                    return 4;

                case "audio/vnd.dts":
                case "audio/dts":
                    return 5;

                case "audio/truehd":
                case "audio/true-hd":
                    return 7;

                case "audio/eac3":
                    return 2;

                case "audio/ac3":
                    return 3;

                case "audio/ac4":
                    return 6;

                case "audio/opus":
                    return 16;

                case "audio/aac":
                case "audio/mp4a-latm":
                    return 15;

                case "audio/flac":
                    return 18;

                case "audio/vorbis":
                    return 17;
                default:
                    return 100;
            }
        }else{
            switch (mimeType) {
                case "audio/eac3-joc":
                case "audio/eac3":
                    return 3;

                case "audio/ac3":
                    return 2;

                case "audio/ac4":
                    return 8;

                case "audio/dts-hd":
                case "audio/vnd.dts":
                case "audio/dts":
                case "audio/vnd.dts.hd":
                    return 4;

                case "audio/truehd":
                case "audio/true-hd":
                    return 9;

                case "audio/mp4a-latm":
                case "audio/aac":
                    return 1;

                case "audio/flac":
                    return 7;

                case "audio/vorbis":
                    return 6;

                case "audio/opus":
                    return 5;
                default:
                    return 100;
            }
        }
    }

    /**
     * Unknown and negative values become 0, so they sort below any real value in the comparisons
     * above.
     */
    public static int nonNegativeOrZero(int value) {
        return value == Format.NO_VALUE
                || value < 0
                ? 0
                : value;
    }

    /**
     * Returns "" for null so callers can switch on the result; Locale.ROOT keeps lowercasing
     * independent of the device locale.
     */
    public static String lowerCaseOrEmpty(String value) {
        return TextUtils.isEmpty(value)
                ? ""
                : value.toLowerCase(Locale.ROOT);
    }

    /**
     * Builds a label joined with " • ": an explicit label, else the known language in upper case,
     * else the caption or unknown-language text. For example, label "Main" with language "fr"
     * gives "Main • FR", while label "English" with language "en" gives just "English", because
     * the label already contains "en".
     */
    public static String buildTrackLabel(Context context, TrackOption option) {
        Format format = option.getFormat();

        boolean hasDefinedLabel = !TextUtils.isEmpty(format.label);
        String mainLabel = hasDefinedLabel ? format.label : null;

        if (TextUtils.isEmpty(mainLabel)
                && isKnownLanguage(format.language)) {
            mainLabel = TextUtils.isEmpty(format.language)
                    ? null
                    : format.language.toUpperCase(Locale.ROOT);
        }

        boolean closedCaption = isClosedCaption(format);

        String closedCaptionLabel = null;

        if (closedCaption) {
            int accessibilityChannel = format.accessibilityChannel;

            // Only positive channel numbers are shown; 0 or Format.NO_VALUE uses the plain
            // closed-captions string.
            if (accessibilityChannel != Format.NO_VALUE
                    && accessibilityChannel > 0) {
                closedCaptionLabel = context.getString(
                        R.string.dialog_closed_captions_channel,
                        accessibilityChannel
                );
            } else {
                closedCaptionLabel = context.getString(
                        R.string.dialog_closed_captions
                );
            }
        }

        if (TextUtils.isEmpty(mainLabel)) {
            mainLabel = closedCaption
                    ? closedCaptionLabel
                    : context.getString(R.string.dialog_langue_inconnue);
        }

        // Captions without a known language return a dedicated string at once and ignore any
        // explicit label.
        if (closedCaption
                && !isKnownLanguage(format.language)) {
            int accessibilityChannel = format.accessibilityChannel;

            if (accessibilityChannel != Format.NO_VALUE
                    && accessibilityChannel > 0) {
                return context.getString(
                        R.string.dialog_closed_captions_channel_language_undefined,
                        accessibilityChannel
                );
            }

            return context.getString(
                    R.string.dialog_closed_captions_language_undefined
            );
        }

        List<String> parts = new ArrayList<>();

        parts.add(mainLabel);

        // The language is appended only beside an explicit label that does not already contain it.
        if (hasDefinedLabel
                && isKnownLanguage(format.language)
                && !labelContainsLanguage(format.label, format.language)) {
            parts.add(
                    TextUtils.isEmpty(format.language)
                            ? null
                            : format.language.toUpperCase(Locale.ROOT)
            );
        }

        if (closedCaption) {
            boolean labelSpecifiesCaption =
                    labelSpecifiesClosedCaption(mainLabel);

            // The caption suffix is skipped when the main label already names captions or equals
            // the caption label, so it is never shown twice.
            if (!labelSpecifiesCaption
                    && !sameAsMainLabel(mainLabel, closedCaptionLabel)) {
                parts.add(closedCaptionLabel);
            }
        }

        return TextUtils.join(" • ", parts);
    }

    /**
     * Matches caption wording or CEA-608/708 names anywhere in the label, but "cc" only as the
     * whole label or its first word, so words that merely contain "cc" do not count.
     */
    private static boolean labelSpecifiesClosedCaption(String label) {
        if (TextUtils.isEmpty(label)) {
            return false;
        }

        String normalizedLabel =
                label.toLowerCase(Locale.ROOT);

        return normalizedLabel.contains("caption")
                || normalizedLabel.contains("cea-608")
                || normalizedLabel.contains("cea608")
                || normalizedLabel.contains("cea-708")
                || normalizedLabel.contains("cea708")
                || normalizedLabel.equals("cc")
                || normalizedLabel.startsWith("cc ");
    }

    /**
     * Compares the labels ignoring case, surrounding whitespace and repeated inner whitespace; an
     * empty label on either side never counts as equal.
     */
    private static boolean sameAsMainLabel(String mainLabel, String closedCaptionLabel) {
        if (TextUtils.isEmpty(mainLabel)
                || TextUtils.isEmpty(closedCaptionLabel)) {
            return false;
        }

        return mainLabel
                .trim()
                .toLowerCase(Locale.ROOT)
                .replaceAll("\\s+", " ")
                .equals(
                        closedCaptionLabel
                                .trim()
                                .toLowerCase(Locale.ROOT)
                                .replaceAll("\\s+", " ")
                );
    }

    /**
     * This is a case-insensitive substring test, so short codes can match inside longer words.
     */
    private static boolean labelContainsLanguage(String label, String language) {
        if (TextUtils.isEmpty(label) || TextUtils.isEmpty(language)) {
            return false;
        }

        return label.toLowerCase(Locale.ROOT)
                .contains(language.toLowerCase(Locale.ROOT));
    }

    /**
     * A track counts as a closed caption when its MIME type names CEA-608 or CEA-708 or its role
     * flags include ROLE_FLAG_CAPTION.
     */
    public static boolean isClosedCaption(Format format) {
        if (format == null) {
            return false;
        }

        String mimeType =
                TextUtils.isEmpty(format.sampleMimeType)
                        ? ""
                        : format.sampleMimeType.toLowerCase(Locale.ROOT);

        return mimeType.contains("cea-608")
                || mimeType.contains("cea608")
                || mimeType.contains("cea-708")
                || mimeType.contains("cea708")
                || (format.roleFlags & C.ROLE_FLAG_CAPTION) != 0;
    }

    /**
     * C.LANGUAGE_UNDETERMINED is "und", so both empty values and "und" in any case count as
     * unknown.
     */
    public static boolean isKnownLanguage(String language) {
        return !TextUtils.isEmpty(language)
                && !C.LANGUAGE_UNDETERMINED.equalsIgnoreCase(language);
    }

    public static void putOrRemove(
            SharedPreferences.Editor editor,
            String key,
            String value
    ) {
        // Removing the key on empty input means later reads get the null default instead of an
        // empty string.
        if (TextUtils.isEmpty(value)) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
    }

    public static String nullIfEmpty(String value) {
        return TextUtils.isEmpty(value)
                ? null
                : value;
    }

    /**
     * Returns the position of the first option whose track the player currently has selected, or
     * -1 when none is selected or the list is empty.
     */
    public static int indexOfSelectedTrack(List<TrackOption> tracks) {
        for (int index = 0; index < tracks.size(); index++) {
            TrackOption track = tracks.get(index);
            if (track.group.isTrackSelected(track.trackIndex)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Flattens the current groups of one type into options in group order, then track order,
     * including unsupported tracks; callers such as findBestTrack filter those out themselves.
     */
    public static List<TrackOption> listTracksOfType(@C.TrackType int trackType, Player player) {
        if (player == null) {
            return Collections.emptyList();
        }
        Tracks tracks = player.getCurrentTracks();
        if (tracks == null || tracks.getGroups().isEmpty()) {
            return Collections.emptyList();
        }

        List<TrackOption> trackOptions = new ArrayList<>();
        for (int i = 0; i < tracks.getGroups().size(); ++i) {
            Tracks.Group trackGroup = tracks.getGroups().get(i);
            if (trackGroup.getType() != trackType) {
                continue;
            }
            for (int j = 0; j < trackGroup.length; ++j) {
                trackOptions.add(new TrackOption(trackGroup, j));
            }
        }

        return trackOptions;
    }

    private static int audioPreferenceMatchScore(
            Format format,
            FormatMapper preference
    ) {
        // Returns 0 when there is no format, the preference is not enabled or it has no text
        // attributes; a preference holding only a channel count therefore scores 0.
        if (format == null
                || !FormatMapper.isEnabled(preference)
                || TextUtils.isEmpty(preference.language)
                && TextUtils.isEmpty(preference.label)
                && TextUtils.isEmpty(preference.mimeType)
                && TextUtils.isEmpty(preference.codecs)) {
            return 0;
        }

        int score = 0;

        // A preferred language that does not match rules the track out.
        if (!TextUtils.isEmpty(preference.language)) {
            if (languageMatches(preference.language, format.language)) {
                // Each weight is larger than the sum of all weights below it (8+4+2+1 = 15 < 16),
                // so a language match alone outscores every other combination; language plus
                // codecs gives 17.
                score += 16;
            } else {
                return 0;
            }
        }

        if (!TextUtils.isEmpty(preference.mimeType)
                && TextUtils.equals(preference.mimeType, format.sampleMimeType)) {
            score += 8;
        }

        if (!TextUtils.isEmpty(preference.label)
                && TextUtils.equals(preference.label, format.label)) {
            score += 4;
        }

        // The channel count also counts only when it was actually stored.
        if (preference.channelCount != Format.NO_VALUE
                && preference.channelCount == format.channelCount) {
            score += 2;
        }

        if (!TextUtils.isEmpty(preference.codecs)
                && TextUtils.equals(preference.codecs, format.codecs)) {
            score += 1;
        }

        return score;
    }

    private static int subtitlePreferenceMatchScore(
            Format format,
            FormatMapper preference
    ) {
        // Unlike the audio score, a preference with no attributes set simply scores 0 through the
        // checks below.
        if (format == null || !FormatMapper.isEnabled(preference)) {
            return 0;
        }

        int score = 0;

        // A preferred language that does not match rules the track out.
        if (!TextUtils.isEmpty(preference.language)) {
            if (languageMatches(preference.language, format.language)) {
                // The weights 64, 16, 8, 4, 2 and 1 again exceed the sum of all lower ones
                // (16+8+4+2+1 = 31 < 64), so a higher-priority match always wins.
                score += 64;
            } else {
                return 0;
            }
        }

        if (preference.preferCaption
                && isClosedCaption(format)) {
            score += 16;
        }

        if (!TextUtils.isEmpty(preference.label)
                && TextUtils.equals(preference.label, format.label)) {
            score += 8;
        }

        if (!TextUtils.isEmpty(preference.mimeType)
                && TextUtils.equals(preference.mimeType, format.sampleMimeType)) {
            score += 4;
        }

        if (preference.accessibilityChannel != Format.NO_VALUE
                && format.accessibilityChannel == preference.accessibilityChannel) {
            score += 2;
        }

        // All preferred role bits must be present; for example, a preference of caption|subtitle
        // does not match a track flagged caption only.
        if (preference.roleFlags != 0
                && (format.roleFlags & preference.roleFlags)
                == preference.roleFlags) {
            score += 1;
        }

        return score;
    }

    /**
     * Compares normalised primary languages, so "en" and "eng-US" both become "eng" and match; a
     * null, empty or "und" value on either side never matches.
     */
    public static boolean languageMatches(String preferredLanguage, String candidateLanguage) {
        String normalizedPreferred = normalizeLanguage(preferredLanguage);
        String normalizedCandidate = normalizeLanguage(candidateLanguage);
        return !TextUtils.isEmpty(normalizedPreferred)
                && !TextUtils.isEmpty(normalizedCandidate)
                && normalizedPreferred.equals(normalizedCandidate);
    }

    /**
     * Lowercases, turns underscores into hyphens, keeps the part before the first hyphen and maps
     * it to its ISO 639-2 code when Locale knows one; for example, "fr_CA" becomes "fr" and then
     * "fra".
     */
    public static String normalizeLanguage(String language) {
        if (TextUtils.isEmpty(language)) {
            return null;
        }

        String normalized = language
                .trim()
                .toLowerCase(Locale.ROOT)
                .replace('_', '-');

        if (normalized.isEmpty() || C.LANGUAGE_UNDETERMINED.equals(normalized)) {
            return null;
        }

        String primary = normalized.split("-", 2)[0];

        try {
            // When Locale has no three-letter code for the subtag it throws; that is caught and
            // the plain subtag is returned instead.
            String iso3 = new Locale(primary).getISO3Language();
            if (!TextUtils.isEmpty(iso3)) {
                return iso3.toLowerCase(Locale.ROOT);
            }
        } catch (Exception ignored) {
        }

        return primary;
    }

    /**
     * Returns null unless some supported track scores above 0, so a missing or disabled preference
     * yields no choice.
     */
    public static TrackOption findBestTrack(Player player, @C.TrackType int trackType, FormatMapper preferredSettings) {
        List<TrackOption> trackOptions = listTracksOfType(trackType, player);
        TrackOption bestOption = null;
        int bestScore = 0;

        for (TrackOption option : trackOptions) {
            if (!option.isSupported()) {
                continue;
            }
            int score;
            if (trackType == C.TRACK_TYPE_TEXT) {
                score = subtitlePreferenceMatchScore(option.getFormat(), preferredSettings);
            } else {
                score = audioPreferenceMatchScore(option.getFormat(), preferredSettings);
            }

            // For equal positive scores, audio ties are settled by isBetterTrack without
            // multi-channel preference, while text ties keep the first track found.
            if (score > bestScore || score > 0 && score == bestScore && trackType == C.TRACK_TYPE_AUDIO && isBetterTrack(option, bestOption, false)) {
                bestOption = option;
                bestScore = score;
            }
        }

        return bestOption;
    }
}
