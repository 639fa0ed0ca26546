/*
 * Adapts many callbacks to one java.util.function.Function, choosing by kind how to cast target
 * and input. Some cases map a value, such as a preferences editor for a name or whether a playlist
 * is active. Several treat the input as a Throwable, run UI recovery work and return null. Cases 4
 * to 8 and the default forward the input to a wrapped function, and case 12 builds the display
 * text for an audio track option.
 */
package app.jalmevan;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.ExoPlayer;

import com.albevo.wave_iptv.ActorDetailsActivity;
import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.LoadingActivity;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wavetvplayer.R;

import kotlin.jvm.functions.Function1;

import app.content.MyWaveLookup;
import app.content.ProviderMediaInfo;

import java.util.Locale;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import app.epg3.SearchResultAdapter;
import app.epg3.ControllerActionRunnable;
import app.epg3.ActivityTask;
import app.epg3.ActorDetailsRunnable;

import app.core.PlaylistCloner;

import app.privavia.PageLoadContinuation;

import app.player.TrackOption;
import app.player.AudioFormats;

public final class ResultMapper implements Function {
    /**
     * Picks the case in apply; any value from 13 up, or below 0, goes to the default branch.
     */
    public final int kind;
    public final Object target;

    public ResultMapper(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object apply(Object input) {
        switch (kind) {
                    case 0: {
                        return ((PlaylistCloner) target).prefs((String) input).edit();
                    }
                    case 2: {
                        return ((MyWaveLookup) target).isPlaylistActive((Long) input);
                    }
                    case 1: {
                        final ProviderMediaInfo metadata = (ProviderMediaInfo) target;
                        Throwable throwable = (Throwable) input;
                        // The failure is ignored and the target metadata is returned as the
                        // result.
                        return metadata;
                    }
                    case 3: {
                        final ActorDetailsActivity activity = (ActorDetailsActivity) target;
                        Throwable throwable = (Throwable) input;
                        // runOnUiThread runs the action at once when already on the UI thread and
                        // posts it otherwise.
                        activity.runOnUiThread(new ActorDetailsRunnable(activity, 0));
                        return null;
                    }
                    case 4: {
                        // Cases 4 to 8 delegate to the wrapped Kotlin function and cast its result
                        // to the type the caller expects.
                        return (AtomicLong) ((Function1) target).invoke(input);
                    }
                    case 5: {
                        return (AtomicLong) ((Function1) target).invoke(input);
                    }
                    case 6: {
                        return (AtomicLong) ((Function1) target).invoke(input);
                    }
                    case 7: {
                        return (reactive.subject.AbstractFlowable) ((Function1) target).invoke(input);
                    }
                    case 8: {
                        return (AtomicLong) ((Function1) target).invoke(input);
                    }
                    case 9: {
                        final FilmDetailsActivity activity = (FilmDetailsActivity) target;
                        Throwable throwable = (Throwable) input;
                        activity.mainHandler.post(new ActivityTask(activity, throwable, 10));
                        return null;
                    }
                    case 10: {
                        final SearchResultAdapter adapter = (SearchResultAdapter) target;
                        Throwable throwable = (Throwable) input;
                        // The counter and busy flag are released before the refresh is posted, so
                        // the posted action already sees them updated.
                        adapter.inFlight--;
                        adapter.queueBusy = false;
                        adapter.mainHandler.post(new ControllerActionRunnable(adapter, 2));
                        return null;
                    }
                    case 11: {
                        final LoadingActivity activity = (LoadingActivity) target;
                        Throwable throwable = (Throwable) input;
                        activity.showError(activity.getString(R.string.error_chargement));
                        return null;
                    }
                    case 12: {
                        final VideoPlayerActivity activity = (VideoPlayerActivity) target;
                        TrackOption option = (TrackOption) input;
                        Format format = option.format;
                        StringBuilder text = new StringBuilder();
                        // "und" is the undetermined language code, so it is shown like a missing
                        // language; any other code is upper-cased, so "fr" becomes "FR".
                        if (format.language == null || format.language.isEmpty() || "und".equals(format.language)) {
                            text.append(activity.getString(R.string.dialog_langue_inconnue));
                        } else {
                            text.append(format.language.toUpperCase(Locale.ROOT));
                        }
                        if (format.channelCount > 0) {
                            text.append(" [");
                            int channelCount = format.channelCount;
                            // 1, 2, 6 and 8 channels get named layouts; any other positive count
                            // goes through the format string, so 4 channels fill in 4.
                            text.append(channelCount == 1 ? activity.getString(R.string.text_mono)
                                    : channelCount == 2 ? activity.getString(R.string.text_stereo)
                                    : channelCount == 6 ? activity.getString(R.string.text_surround_5_1)
                                    : channelCount == 8 ? activity.getString(R.string.text_surround_7_1)
                                    : String.format(activity.getString(R.string.text_canaux_format), Integer.valueOf(channelCount)));
                            text.append("]");
                        }
                        if (format.label != null && !format.label.isEmpty()) {
                            text.append(" (");
                            text.append(format.label);
                            text.append(")");
                        }
                        String codecName;
                        ExoPlayer activePlayer = activity.player;
                        // Without a live player, the description comes from the track's own
                        // format.
                        if (activePlayer != null && !activePlayer.isReleased()) {
                            Format selectedAudio = activity.player.getAudioFormat();
                            // The player's decoded format is used only when this track is the
                            // single selected audio track, merged with the track's manifest data
                            // by withManifestFormatInfo.
                            if (AudioFormats.isUniqueSelectedTrack(format, selectedAudio, activity.player.getCurrentTracks())) {
                                Format enriched = selectedAudio.withManifestFormatInfo(format);
                                int enrichedCodec = AudioFormats.getCodecNameRes(enriched);
                                int selectedCodec = AudioFormats.getCodecNameRes(selectedAudio);
                                // Keep the player's format when it already reports the Atmos variant
                                if ((selectedCodec != R.string.codec_dolby_digital_plus_atmos || enrichedCodec != R.string.codec_dolby_digital_plus)
                                        && (selectedCodec != R.string.codec_dolby_truehd_atmos || enrichedCodec != R.string.validation_dolby_truehd)) {
                                    Format repaired = null;
                                    int repairedCodec = AudioFormats.getCodecNameRes(format);
                                    // If the track's own format names an Atmos codec that the
                                    // merged format lost, the track's format is used; otherwise
                                    // the merged one is.
                                    if ((repairedCodec == R.string.codec_dolby_digital_plus_atmos && enrichedCodec == R.string.codec_dolby_digital_plus)
                                            || (repairedCodec == R.string.codec_dolby_truehd_atmos && enrichedCodec == R.string.validation_dolby_truehd)) {
                                        repaired = format;
                                    }
                                    if (repaired == null) {
                                        repaired = enriched;
                                    }
                                    selectedAudio = repaired;
                                }
                            } else {
                                // A track that is not the unique selection is described from its
                                // own format.
                                selectedAudio = format;
                            }
                            codecName = AudioFormats.describeFormat(activity, selectedAudio);
                        } else {
                            codecName = AudioFormats.describeFormat(activity, format);
                        }
                        if (!codecName.isEmpty()) {
                            text.append(activity.getString(R.string.text_));
                            text.append(codecName);
                        }
                        if (format.sampleRate > 0) {
                            text.append(" ");
                            // Integer division drops the remainder: 48000 Hz shows 48 and 44100 Hz
                            // shows 44.
                            text.append(format.sampleRate / 1000);
                            text.append(activity.getString(R.string.text_khz));
                        }
                        if (option.selected) {
                            text.append(" ✓");
                        }
                        // Support 3 adds the limited-support note, 4 adds nothing, and any other
                        // value adds the not-supported note.
                        if (option.support == 3) {
                            text.append(" ").append(activity.getString(R.string.audio_track_support_limited));
                        } else if (option.support != 4) {
                            text.append(" ").append(activity.getString(R.string.text_non_support));
                        }
                        // Example: language en, 6 channels, label Main, 48000 Hz, selected,
                        // support 4 gives EN, the 5.1 string in brackets, (Main), the separator
                        // and codec text, 48 with the kHz string, then the check mark.
                        return text.toString();
                    }
                    default: {
                        // Any other kind hands the input to the continuation and returns the stage
                        // it produces.
                        return (CompletionStage) ((PageLoadContinuation) target).invoke(input);
                    }
        }
    }
}
