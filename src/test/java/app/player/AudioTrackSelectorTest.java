package app.player;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackGroup;
import androidx.media3.exoplayer.RendererCapabilities;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.TrackSelectorResult;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;
import app.tracks.AudioTrackOverride;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The audio track the user picked is picked again when the stream is reloaded with new track groups. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioTrackSelectorTest {
    private static final RendererCapabilities AUDIO = new RendererCapabilities() {
        @Override
        public String getName() {
            return "audio";
        }

        @Override
        public int getTrackType() {
            return C.TRACK_TYPE_AUDIO;
        }

        @Override
        public int supportsFormat(Format format) {
            return RendererCapabilities.create(C.FORMAT_HANDLED);
        }

        @Override
        public int supportsMixedMimeTypeAdaptation() {
            return ADAPTIVE_NOT_SUPPORTED;
        }
    };

    private static Format audio(String id, String language) {
        return new Format.Builder().setId(id).setLanguage(language).setSampleMimeType(MimeTypes.AUDIO_AAC).setChannelCount(2).build();
    }

    private static String selectedLanguage(AudioTrackSelector selector) throws Exception {
        // each load brings new group instances with equal formats
        TrackGroupArray groups = new TrackGroupArray(new TrackGroup("1", audio("1", "fr")), new TrackGroup("2", audio("2", "en")));
        TrackSelectorResult result = selector.selectTracks(new RendererCapabilities[] {AUDIO}, groups,
                new MediaSource.MediaPeriodId(new Object()), Timeline.EMPTY);
        return result.selections[0].getFormat(0).language;
    }

    @Test
    public void pickedTrackIsFoundAgainByItsFormatOtherwiseTheDefaultChoiceStands() throws Exception {
        AudioTrackSelector selector = new AudioTrackSelector(RuntimeEnvironment.getApplication());
        selector.init(() -> { }, new DefaultBandwidthMeter.Builder(RuntimeEnvironment.getApplication()).build());
        selector.setParameters(selector.buildUponParameters().setPreferredAudioLanguage("en"));
        assertEquals("en", selectedLanguage(selector));
        TrackGroup earlierLoad = new TrackGroup("1", audio("1", "fr"));
        selector.audioOverride = new AudioTrackOverride(earlierLoad.getFormat(0), earlierLoad, 0, false);
        assertEquals("fr", selectedLanguage(selector));
        // a language the stream no longer has leaves the choice to the default selection
        TrackGroup lost = new TrackGroup("3", audio("3", "de"));
        selector.audioOverride = new AudioTrackOverride(lost.getFormat(0), lost, 0, false);
        assertEquals("en", selectedLanguage(selector));
    }
}
