/*
 * Drives LiveRetryPolicy through media3's LoadErrorHandlingPolicy interface with hand-built HTTP
 * and I/O errors. Each case asserts the retry delay returned for a given error count, where
 * C.TIME_UNSET means no retry, so the load fails.
 */
package app.net;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;
import androidx.media3.common.C;
import androidx.media3.common.ParserException;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;
import java.io.IOException;
import java.net.ProtocolException;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Live playback's load retries: which errors end the load at once, and how long the others wait. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveRetryPolicyTest {
    private static final DataSpec SPEC = new DataSpec(Uri.parse("http://localhost/live/u/p/1.ts"));
    private final LiveRetryPolicy policy = new LiveRetryPolicy();

    private static HttpDataSource.InvalidResponseCodeException http(int code, IOException cause) {
        return new HttpDataSource.InvalidResponseCodeException(code, null, cause, Collections.emptyMap(), SPEC, new byte[0]);
    }

    /**
     * Wraps the error in a LoadErrorInfo for a media load with no bytes loaded and asks the policy
     * for its delay at that error count.
     */
    private long delay(IOException error, int errorCount) {
        return policy.getRetryDelayMsFor(new LoadErrorHandlingPolicy.LoadErrorInfo(
                new LoadEventInfo(LoadEventInfo.getNewId(), SPEC, 0), new MediaLoadData(C.DATA_TYPE_MEDIA), error, errorCount));
    }

    @Test
    public void rateLimitBacksOffLongerAndOtherRetriesWaitAtMostASecond() {
        assertEquals(5, policy.getMinimumLoadableRetryCount(C.DATA_TYPE_MEDIA));
        // For 429, count 3 gives 6000 ms, which is 2000 ms per error, while count 9 gives 15000 ms
        // instead of 18000, so the wait stops growing there.
        assertEquals(6000, delay(http(429, null), 3));
        assertEquals(15000, delay(http(429, null), 9));
        assertEquals(1000, delay(http(503, null), 4));
        // A lone 404 returns 0, not TIME_UNSET, so it is retried at once.
        assertEquals(0, delay(http(404, null), 1));
        // only the first response code of the chain decides the wait
        assertEquals(1000, delay(http(404, http(429, null)), 3));
    }

    @Test
    public void clientErrorsAndProtocolErrorsAnywhereInTheChainAreFinal() {
        // A 401 nested under a 404 still ends the load, so the check for final errors looks
        // through causes, unlike the delay choice above.
        assertEquals(C.TIME_UNSET, delay(http(404, http(401, null)), 1));
        assertEquals(C.TIME_UNSET, delay(new IOException(new ProtocolException("unexpected end of stream")), 1));
    }

    @Test
    public void aMediaSegmentThatFailsToParseIsRetried() {
        assertEquals(1000, delay(ParserException.createForMalformedContainer("bad segment", null), 1));
    }
}
