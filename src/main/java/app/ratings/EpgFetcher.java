/*
 * Opens the EPG guide stream from the client for one URL, as a Supplier meant to run on an
 * executor. Mode 0 asks for a gzip or deflate encoded body and passes true to openJsonStream. Any
 * other mode asks for an uncompressed identity body and passes false. Each mode sends its own
 * label as the third argument.
 */
package app.ratings;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.CompletionException;
import java.util.function.Supplier;

public final class EpgFetcher implements Supplier {
    public final int mode;
    public final String url;
    public final XtreamApiClient api;

    public EpgFetcher(int mode, String url, XtreamApiClient api) {
        this.mode = mode;
        this.api = api;
        this.url = url;
    }

    @Override
    public final Object get() {
        switch (this.mode) {
            case 0: {
                XtreamApiClient api = this.api;
                String url = this.url;
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    HashMap<String, String> headers = new HashMap();
                    headers.put("Accept-Encoding", "gzip, deflate");
                    headers.put("User-Agent", "WaveIPTV/1.0");
                    headers.put("Accept", "application/xml, text/xml, */*");
                    // The true flag goes with the compressed Accept-Encoding set above; the
                    // default branch pairs identity with false.
                    return api.openJsonStream(url, headers, "EPG optimisé", true);
                } catch (IOException e) {
                    // Supplier.get cannot throw checked exceptions, so the IOException is wrapped
                    // and reaches the future as its cause.
                    throw new CompletionException(e);
                }

            }
            default: {
                XtreamApiClient api = this.api;
                String url = this.url;
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    HashMap<String, String> headers = new HashMap();
                    headers.put("User-Agent", "WaveIPTV/1.0");
                    headers.put("Accept", "application/xml, text/xml, */*");
                    headers.put("Accept-Encoding", "identity"); // Pas de compression
                    return api.openJsonStream(url, headers, "EPG", false);
                } catch (IOException e) {
                    throw new CompletionException(e);
                }

            }
        }
    }
}
