/*
 * Fetches JSON from one URL. On a network failure over https with fallback allowed, it retries
 * once on the alternate URL from ServerUrls.normalizeHttps and records the switch on the client.
 */
package app.ratings;

import java.util.concurrent.CompletionException;
import java.util.function.Supplier;

import app.core.ServerUrls;

public final class UrlFetcher implements Supplier {

    public final String url;
    public final boolean allowFallback;

    public final boolean persist;
    public final XtreamApiClient self;

    public UrlFetcher(XtreamApiClient api, String candidateUrl, boolean allowFallback, boolean persist) {
        this.self = api;
        this.url = candidateUrl;
        this.allowFallback = allowFallback;

        this.persist = persist;
    }

    @Override
    public final Object get() {
        XtreamApiClient api = this.self;
        String url = this.url;

        boolean persist = this.persist;
        try {
            return XtreamApiClient.fetchJson(url);
        } catch (Exception e) {
            boolean fallback = allowFallback;
            boolean shouldFallback = false;
            // Fallback is skipped for HTTP status errors, proxy auth errors and runtime errors
            // whose message is an auth error code. Other causes fall back only if isNetworkError
            // accepts them.
            if (fallback && url != null && url.startsWith("https://")) {
                Throwable ex = XtreamApiClient.unwrapCompletion(e);
                if (!(ex instanceof HttpStatusException)
                        && !(ex instanceof ProxyAuthException)
                        && (!(ex instanceof RuntimeException) || !XtreamApiClient.isAuthErrorCode(ex.getMessage()))) {
                    shouldFallback = XtreamApiClient.isNetworkError(ex);
                }
            }
            if (shouldFallback) {
                String httpUrl = ServerUrls.normalizeHttps(url);
                // There is no retry when there is no alternate URL or when it equals the original.
                if (httpUrl != null && !httpUrl.equals(url)) {
                    ServerUrls.maskSecrets(url);
                    ServerUrls.maskSecrets(httpUrl);
                    try {
                        Object result = XtreamApiClient.fetchJson(httpUrl);
                        // Only a successful retry records the host change, and persist is passed
                        // through.
                        api.handleHostRedirect(url, httpUrl, persist);
                        ServerUrls.maskSecrets(httpUrl);
                        return result;
                    } catch (Exception s) {
                        // A failed retry is attached to the original error, and the original is
                        // the one thrown.
                        e.addSuppressed(s);
                        throw new CompletionException(e);
                    }
                }
            }
            throw new CompletionException(e);
        }
    }
}
