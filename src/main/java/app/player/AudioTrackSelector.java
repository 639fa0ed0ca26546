/*
 * Restores a chosen audio track across selections: first that exact track, then the track whose
 * format most resembles it, and otherwise the default audio selection. selectAudioTrack walks each
 * enabled audio renderer's groups and computes per-track support with the channel-count and
 * bitrate caps applied. It stops as soon as the overridden group and index prove playable.
 * Otherwise the collected groups are scored against the override's format, and the single best
 * match is mapped back to its renderer. addLanguage is a separate helper that builds a
 * deduplicated list of normalized language codes.
 */
package app.player;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.OptIn;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.RendererCapabilities;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;

import java.util.ArrayList;
import java.util.List;

import app.tracks.AudioTrackOverride;

/**
 * Audio selection tries to restore audioOverride first and falls back to the default selection
 * when no suitable track is found.
 */
@OptIn(markerClass = UnstableApi.class)
public final class AudioTrackSelector extends DefaultTrackSelector {
    public static final int UNSET_INDEX = 0;

    /**
     * When null, selection goes straight to the default behaviour. It is read once per selection,
     * so a change from another thread takes effect on the next pass.
     */
    public volatile AudioTrackOverride audioOverride;

    public AudioTrackSelector(Context context) {
        super(context);
    }

    // Normalizes the language code and adds it when it is defined and not yet listed.
    public static void addLanguage(String language, ArrayList<String> languages) {
        if (language == null)
            return;

        // Underscores become hyphens before normalisation, so "en_US" and "en-US" end up as one
        // entry. Empty results and "und" are never added.
        String normalized = Util.normalizeLanguageCode(language.trim().replace('_', '-'));

        if (normalized != null && !normalized.isEmpty() && !"und".equals(normalized) && !languages.contains(normalized))
            languages.add(normalized);
    }

    @Override
    public Pair<ExoTrackSelection.Definition, Integer> selectAudioTrack(MappingTrackSelector.MappedTrackInfo mappedTrackInfo,
                                                                        int[][][] formatSupport,
                                                                        int[] mixedMimeTypeSupport,
                                                                        Parameters params) throws ExoPlaybackException {

        Pair<ExoTrackSelection.Definition, Integer> override = null;
        // The local copy keeps one override for the whole pass, even if the field changes
        // meanwhile.
        AudioTrackOverride preferredTrack = this.audioOverride;

        if (preferredTrack != null) {
            List<Tracks.Group> groups = new ArrayList<>();
            List<Integer> rendererIds = new ArrayList<>();

            for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
                if (mappedTrackInfo.getRendererType(i) != C.TRACK_TYPE_AUDIO)
                    continue;

                // Renderers disabled in the parameters are skipped in both passes, so their tracks
                // can never be chosen here.
                if (params.getRendererDisabled(i))
                    continue;

                TrackGroupArray groupArray = mappedTrackInfo.getTrackGroups(i);

                for (int j = 0; j < groupArray.length; j++) {
                    TrackGroup group = groupArray.get(j);
                    int[] trackFormatSupport = new int[group.length];

                    for (int k = 0; k < group.length; k++) {
                        Format format = group.getFormat(k);
                        // A track over maxAudioChannelCount or maxAudioBitrate is marked
                        // FORMAT_EXCEEDS_CAPABILITIES, whatever the renderer reports. NO_VALUE for
                        // either field counts as within bounds.
                        boolean withinBounds = (format.channelCount == Format.NO_VALUE || format.channelCount <= params.maxAudioChannelCount) && (format.bitrate == Format.NO_VALUE || format.bitrate <= params.maxAudioBitrate);
                        int support = withinBounds ? RendererCapabilities.getFormatSupport(formatSupport[i][j][k]) : C.FORMAT_EXCEEDS_CAPABILITIES;
                        trackFormatSupport[k] = support;

                        // The group is compared by identity. The override only hits here while it
                        // holds the same TrackGroup instance as the current mapping; otherwise the
                        // format-based pass decides.
                        if (group == preferredTrack.trackGroup && k == preferredTrack.trackIndex) {
                            // The preferred track is taken when it is handled, or when it exceeds
                            // capabilities and both the override and the parameters allow that. A
                            // track outside the channel or bitrate caps is never taken, even if
                            // exceeding is allowed.
                            if (withinBounds && (support == C.FORMAT_HANDLED || (preferredTrack.allowExceedCapabilities && params.exceedRendererCapabilitiesIfNecessary && support == C.FORMAT_EXCEEDS_CAPABILITIES))) {
                                override = Pair.create(new ExoTrackSelection.Definition(group, k), i);
                                break;
                            }
                        }
                    }

                    if (override != null)
                        break;

                    // A group is recorded only after its loop finishes without a hit. groups and
                    // rendererIds grow together, so index i in one gives the renderer of the group
                    // at index i in the other.
                    groups.add(new Tracks.Group(group, false, trackFormatSupport, new boolean[group.length]));
                    rendererIds.add(i);
                }

                if (override != null)
                    break;
            }

            if (override == null) {
                Tracks tracks = new Tracks(groups);
                TrackSelectionOverride selectionOverride = null;
                Format preferredFormat = preferredTrack.format;

                if (preferredFormat != null) {
                    String language = preferredFormat.language;
                    // Blank or "und" counts as having no language. The two branches below score
                    // very differently.
                    boolean hasDefinedLanguage = TextUtil.isNotBlank(language) && !"und".equalsIgnoreCase(language.trim());
                    Tracks.Group bestGroup = null;
                    int bestTrackIndex = C.INDEX_UNSET;
                    int bestTrackScore = C.INDEX_UNSET;
                    boolean metadataDuplicate = false;

                    for (Tracks.Group group : tracks.getGroups()) {
                        if (group.getType() != C.TRACK_TYPE_AUDIO)
                            continue;

                        for (int i = 0; i < group.length; i++) {
                            // With no flag, isTrackSupported accepts only FORMAT_HANDLED. Tracks
                            // over the caps or merely exceeding capabilities never become fallback
                            // candidates.
                            if (!group.isTrackSupported(i))
                                continue;

                            Format trackFormat = group.getTrackFormat(i);
                            String formatLanguage = trackFormat.language;
                            boolean formatHasDefinedLanguage = TextUtil.isNotBlank(formatLanguage) && !"und".equalsIgnoreCase(formatLanguage.trim());

                            // A preferred format with a language only matches tracks that have
                            // one, and the reverse.
                            if (hasDefinedLanguage != formatHasDefinedLanguage)
                                continue;

                            if (hasDefinedLanguage) {
                                // The language score is zero or less when the languages don't
                                // match at all, so such tracks are dropped before any scoring.
                                int formatLanguageScore = DefaultTrackSelector.getFormatLanguageScore(new Format.Builder().setLanguage(preferredFormat.language).build(), formatLanguage, false);

                                if (formatLanguageScore <= 0)
                                    continue;
                            }

                            boolean isWithinMinLimits = TextUtil.isNotBlank(preferredFormat.sampleMimeType) && preferredFormat.sampleMimeType.equals(trackFormat.sampleMimeType);
                            boolean hasMatchingRoleFlag = trackFormat.roleFlags == preferredFormat.roleFlags;
                            boolean trackIdMatches = TextUtil.isNotBlank(preferredFormat.id) && preferredFormat.id.equals(trackFormat.id);
                            boolean labelMatches = TextUtil.isNotBlank(preferredFormat.label) && TextUtil.isNotBlank(trackFormat.label) && preferredFormat.label.trim().equalsIgnoreCase(trackFormat.label.trim());
                            boolean hasExactMatch = preferredFormat.equals(trackFormat);
                            int trackScore = C.INDEX_UNSET;

                            // Without a language, only near-identical tracks qualify. A score of
                            // 10000 needs full Format equality plus a matching id or label. A
                            // score of 9000 needs a matching id, mime type and role flags. Every
                            // other track stays unscored.
                            if (!hasDefinedLanguage) {
                                if (hasExactMatch && (trackIdMatches || labelMatches)) {
                                    trackScore = 10000;
                                } else if (trackIdMatches && isWithinMinLimits && hasMatchingRoleFlag) {
                                    trackScore = 9000;
                                }
                            } else {
                                if (hasExactMatch) {
                                    trackScore = 10000;
                                } else if (trackIdMatches && isWithinMinLimits && hasMatchingRoleFlag) {
                                    trackScore = 9000;
                                } else {
                                    // With a language, every remaining track gets a score. For
                                    // example, equal role flags, mime type and channel count with
                                    // a different label give 4000 + 400 + 100 = 4500. All partial
                                    // points add up to at most 6750, so a partial match never
                                    // beats an id match or an exact match.
                                    trackScore = (hasMatchingRoleFlag ? 4000 : 0) +
                                                 (labelMatches ? 2000 : 0) +
                                                 (isWithinMinLimits ? 400 : 0);

                                    if (TextUtil.isNotBlank(preferredFormat.codecs) && preferredFormat.codecs.equals(trackFormat.codecs)) {
                                        trackScore += 200;
                                    }

                                    if (preferredFormat.channelCount > 0 && preferredFormat.channelCount == trackFormat.channelCount) {
                                        trackScore += 100;
                                    }

                                    if (preferredFormat.sampleRate > 0 && preferredFormat.sampleRate == trackFormat.sampleRate) {
                                        trackScore += 50;
                                    }
                                }
                            }

                            // Only the no-language branch can leave a track unscored.
                            if (trackScore == C.INDEX_UNSET)
                                continue;

                            // A strictly higher score wins, so among equal scores the first one
                            // seen is kept. Without a language a tie flags ambiguity, and a later
                            // higher score clears that flag.
                            if (trackScore > bestTrackScore) {
                                bestGroup = group;
                                bestTrackIndex = i;
                                bestTrackScore = trackScore;
                                metadataDuplicate = false;
                            } else if (trackScore == bestTrackScore && !hasDefinedLanguage) {
                                metadataDuplicate = true;
                            }
                        }
                    }

                    // A tie at the best score without a language gives no override, so the default
                    // selection decides.
                    if (bestGroup != null && !metadataDuplicate) {
                        selectionOverride = new TrackSelectionOverride(bestGroup.getMediaTrackGroup(), bestTrackIndex);
                    }
                }

                if (selectionOverride != null) {
                    // The chosen group is looked up by identity among the recorded groups to find
                    // which renderer it came from.
                    for (int i = 0; i < groups.size(); i++) {
                        TrackGroup group = groups.get(i).getMediaTrackGroup();

                        if (group == selectionOverride.mediaTrackGroup) {
                            override = Pair.create(new ExoTrackSelection.Definition(group, selectionOverride.trackIndices.get(0)), rendererIds.get(i));
                            break;
                        }
                    }
                }
            }
        }

        // Every path that set no override falls through to the default audio selection with
        // unchanged arguments.
        return (override != null) ? (override) : (super.selectAudioTrack(mappedTrackInfo, formatSupport, mixedMimeTypeSupport, params));
    }
}
