/*
 * Checks that a parsed live media playlist passes validation and that rejected text raises
 * StorageIOException. Each case starts from the LIVE text, edited with String.replace or an
 * appended tag, and is either parsed and validated as a playlist or only scanned for unsupported
 * tags.
 */
package app.timeshift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import androidx.media3.exoplayer.hls.playlist.HlsMediaPlaylist;
import androidx.media3.exoplayer.hls.playlist.HlsMultivariantPlaylist;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The local timeshift takes only plain live HLS media playlists (the app class stays out of the build yet). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HlsPlaylistUtilsTest {
    /**
     * Two 6-second segments starting at media sequence 40 and no EXT-X-ENDLIST, so the playlist is
     * still live.
     */
    private static final String LIVE = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:40\n"
            + "#EXTINF:6.0,\nseg40.ts\n#EXTINF:6.0,\nseg41.ts\n";

    private static HlsMediaPlaylist parse(String text) {
        // The cast fails the test with a ClassCastException if the parser returns anything but a
        // media playlist.
        return (HlsMediaPlaylist) HlsPlaylistUtils.parsePlaylist(text, "http://localhost/live/index.m3u8", HlsMultivariantPlaylist.EMPTY, null);
    }

    @Test
    public void plainLivePlaylistIsAccepted() {
        HlsMediaPlaylist playlist = parse(LIVE);
        HlsPlaylistUtils.validateMediaPlaylist(LIVE, playlist);
        assertEquals(2, playlist.segments.size());
        // Taken from EXT-X-MEDIA-SEQUENCE:40, so seg40.ts is sequence 40 and seg41.ts is 41.
        assertEquals(40, playlist.mediaSequence);
    }

    @Test
    public void endedEncryptedOrRangedPlaylistsAreRejected() throws Exception {
        // The appended EXT-X-ENDLIST marks the playlist as ended; that alone must make validation
        // throw.
        String ended = LIVE + "#EXT-X-ENDLIST\n";
        assertThrows(StorageIOException.class, () -> HlsPlaylistUtils.validateMediaPlaylist(ended, parse(ended)));
        // The AES-128 key goes just before the second segment's EXTINF, in the middle of the
        // segment list.
        assertThrows(StorageIOException.class, () -> HlsPlaylistUtils.validateNoUnsupportedTags(
                LIVE.replace("#EXTINF:6.0,\nseg41", "#EXT-X-KEY:METHOD=AES-128,URI=\"k\"\n#EXTINF:6.0,\nseg41")));
        assertThrows(StorageIOException.class, () -> HlsPlaylistUtils.validateNoUnsupportedTags(
                LIVE.replace("seg41.ts", "#EXT-X-BYTERANGE:100@0\nseg41.ts")));
        // "seg41" occurs once, so the key line goes between the EXTINF and its URI; METHOD=NONE
        // must pass without throwing.
        HlsPlaylistUtils.validateNoUnsupportedTags(LIVE.replace("seg41", "#EXT-X-KEY:METHOD=NONE\nseg41"));
    }
}
