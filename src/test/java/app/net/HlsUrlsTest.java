/*
 * Checks HlsUrls.isHlsUrl on sample addresses. It expects true for a playlist extension in any
 * letter case, an hls path segment, output=hls, or an extensionless live path, and false for null,
 * a .ts file, a non-live path or output=ts.
 */
package app.net;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The player picks an HLS source for a stream whose address alone says it is HLS. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HlsUrlsTest {

    @Test
    public void playlistPathsAndOutputParameterMeanHls() {
        assertTrue(HlsUrls.isHlsUrl("http://host:8080/live/user/pass/1234.M3U8"));
        assertTrue(HlsUrls.isHlsUrl("http://host/HLS/channel"));
        assertTrue(HlsUrls.isHlsUrl("http://host/get.php?stream=1234&output=hls"));
        // No extension plus a live path is enough for HLS here; the movie path below is the
        // matching address that is refused.
        assertTrue(HlsUrls.isHlsUrl("http://host/live/channel/fhd"));
    }

    @Test
    public void otherAddressesAreNotHls() {
        assertFalse(HlsUrls.isHlsUrl(null));
        assertFalse(HlsUrls.isHlsUrl("http://host/live/channel/hd.ts"));
        assertFalse(HlsUrls.isHlsUrl("http://host/movie/channel/hd"));
        assertFalse(HlsUrls.isHlsUrl("http://host:8080/live/user/pass/1234.ts?output=ts"));
    }
}
