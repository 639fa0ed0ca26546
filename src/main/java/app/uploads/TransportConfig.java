package app.uploads;

import app.backends.TransportBackend;
import app.time.TimestampSource;
import com.google.android.datatransport.cct.CCTDestination;
import com.google.android.datatransport.cct.internal.BatchedLogRequest;
import com.google.firebase.encoders.DataEncoder;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The CCT backend's settings: the clocks stamped on each log request, the default endpoint, the
 * read timeout and the JSON encoder for the request body.
 */
public final class TransportConfig implements TransportBackend {
   public final DataEncoder encoder = BatchedLogRequest.createDataEncoder();
   public final URL endpoint;
   public final TimestampSource wallClock;
   public final TimestampSource uptimeClock;
   public final int readTimeoutMs;

   public TransportConfig(TimestampSource wallClock, TimestampSource uptimeClock, int readTimeoutMs) {
      this.endpoint = parseUrl(CCTDestination.INSTANCE.getEndPoint());
      this.wallClock = wallClock;
      this.uptimeClock = uptimeClock;
      this.readTimeoutMs = readTimeoutMs;
   }

   public static URL parseUrl(String url) {
      try {
         return new URL(url);
      } catch (MalformedURLException e) {
         throw new IllegalArgumentException("Invalid url: " + url, e);
      }
   }
}
