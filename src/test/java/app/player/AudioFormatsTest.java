/*
 * Checks AudioFormats.getCodecNameRes on formats built only from a sample mime type, a codecs
 * string and a label, comparing the string resource ids it returns; 0 means no codec is
 * recognised.
 */
package app.player;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import androidx.media3.common.Format;
import com.albevo.wavetvplayer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The player names the playing audio codec, Dolby Atmos included, from the track's mime type, codecs and labels. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioFormatsTest {

    private static int codec(String mimeType, String codecs, String label) {
        return AudioFormats.getCodecNameRes(new Format.Builder().setSampleMimeType(mimeType).setCodecs(codecs).setLabel(label).build());
    }

    @Test
    public void dolbyTracksBecomeAtmosOnlyOnAnUnnegatedMention() {
        // A plain mention in the label lifts E-AC-3 to the _atmos resource, but a label with "off"
        // after the word keeps the plain resource.
        assertEquals(R.string.codec_dolby_digital_plus_atmos, codec("audio/eac3", null, "English (Atmos)"));
        assertEquals(R.string.codec_dolby_digital_plus, codec("audio/eac3", null, "Atmos: off"));
        // The ec+3 codecs string alone, with no mime type or label, already gives the _atmos
        // resource.
        assertEquals(R.string.codec_dolby_digital_plus_atmos, codec(null, "ec+3", null));
        assertEquals(R.string.codec_dolby_truehd_atmos, codec("audio/true-hd", null, "Dolby Atmos"));
        // JOC means Atmos for E-AC-3 only
        assertEquals(R.string.codec_dolby_digital_plus_atmos, codec("audio/eac3", null, "JOC"));
        // For TrueHD, JOC in the label is ignored, and a validation_ resource comes back rather
        // than a codec_ one.
        assertEquals(R.string.validation_dolby_truehd, codec("audio/true-hd", null, "JOC"));
    }

    @Test
    public void withoutAKnownMimeTypeTheCodecsStringDecides() {
        assertEquals(R.string.codec_dolby_digital_plus, codec(null, "e-ac-3", null));
        assertEquals(R.string.validation_dolby_digital, codec("audio/unknown", "ac-3", null));
        assertEquals(R.string.codec_dts_hd, codec(null, "dtsh", null));
        assertEquals(R.string.codec_aac, codec(null, "mp4a.40.2", null));
        assertEquals(0, codec(null, "xyz", null));
    }
}
