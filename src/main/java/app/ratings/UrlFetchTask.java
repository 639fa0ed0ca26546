/*
 * Runs one HTTP JSON fetch as a Supplier so it can be handed to an asynchronous executor. Every
 * checked failure is turned into a CompletionException, while OutOfMemoryError passes through
 * untouched. The constructor argument order fixes the mode: (client, url, flag) gives mode 0,
 * which delegates to XtreamApiClient.fetchJsonViaClient; (client, flag, url) gives mode 1, which
 * drives HttpURLConnection itself. In mode 1 each request profile gets its own redirect count and
 * time budget.
 */
package app.ratings;

import android.os.SystemClock;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CompletionException;
import java.util.function.Supplier;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import app.core.ServerUrls;

/**
 * Supplier run as an async task. Mode 0 fetches the body through fetchJsonViaClient. Mode 1 tries each
 * request profile in turn, with its own redirect handling. Both cap the body at 12582912 bytes (12
 * × 1024 × 1024).
 */
public final class UrlFetchTask implements Supplier {
    public final int mode;
    public final boolean allFallbacks;
    public final String url;

    /**
     * Argument order with url before the flag selects mode 0.
     */
    public UrlFetchTask(XtreamApiClient xtreamApiClient, String url, boolean allFallbacks) {
        this.mode = 0;
        this.url = url;
        this.allFallbacks = allFallbacks;
    }

    @Override
    public final Object get() {
        switch (mode) {
            case 0: {
                String requestUrl = this.url;
                boolean useFallbacks = this.allFallbacks;
                try {
                    return XtreamApiClient.fetchJsonViaClient(requestUrl, useFallbacks, 12582912);
                } catch (OutOfMemoryError e) {
                    throw e;
                } catch (Exception e2) {
                    // Supplier.get cannot throw checked exceptions, so they travel wrapped for the
                    // future to unwrap.
                    throw new CompletionException(e2);
                }
            }
            default: {
                List list = XtreamApiClient.REQUEST_PROFILES;
                // When the flag is false only the first profile is tried; an empty list with the
                // flag set skips the loop entirely.
                int totalProfiles = this.allFallbacks ? list.size() : 1;
                Throwable lastError = null;
                String maskedStr = this.url;

                for (int i = 0; i < totalProfiles; i++) {
                    final RequestProfile requestProfile = (RequestProfile) list.get(i);

                    HttpURLConnection httpURLConnection = null;
                    InputStream rawInputStream = null;
                    try {
                        // Deadline for this profile is 20 seconds of elapsedRealtime from now,
                        // shared by every redirect it follows.
                        long currentTimeMillis = SystemClock.elapsedRealtime() + 20000;
                        int redirections = 0;
                        String current = maskedStr;

                        innerLoop:
                        {
                            while (true) {
                                int remainingTimeout = XtreamApiClient.remainingTimeout(currentTimeMillis);
                                // The connect timeout is 3.5 seconds, or whatever remains of the
                                // deadline if that is less; the read timeout starts at the full
                                // remainder.
                                int min = Math.min(3500, remainingTimeout);
                                HttpURLConnection connection = XtreamApiClient.openRawConnection(min, remainingTimeout, current);
                                httpURLConnection = connection;
                                String profileName = requestProfile.name;
                                if (requestProfile.acceptGzip) {
                                    connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
                                } else {
                                    connection.setRequestProperty("Accept-Encoding", "identity");
                                }
                                connection.setRequestProperty("User-Agent", requestProfile.userAgent);
                                connection.setRequestProperty("Accept", "application/json, text/plain, */*");
                                int responseCode = connection.getResponseCode();
                                // Once headers arrive, the read timeout is cut to what is left, so
                                // a slow body still counts against the 20-second budget.
                                connection.setReadTimeout(XtreamApiClient.remainingTimeout(currentTimeMillis));
                                if (XtreamApiClient.isRedirectCode(responseCode)) {
                                    // Five redirects are followed. The sixth 3xx response fails
                                    // the profile with a plain IOException, which the catch below
                                    // treats as retryable.
                                    if (redirections >= 5) {
                                        throw new IOException("Trop de redirections détectées pour " + ServerUrls.maskSecrets(maskedStr));
                                    }
                                    redirections++;
                                    String headerField = connection.getHeaderField("Location");
                                    if (headerField != null && !headerField.isEmpty()) {
                                        // Location is resolved against the current URL, so
                                        // relative targets work; the old connection is dropped
                                        // before the loop opens the next one.
                                        URL url = new URL(new URL(current), headerField);
                                        String.format("HTTP %d redirection détectée (API limitée) de %s vers %s [profil=%s]", Integer.valueOf(responseCode), ServerUrls.maskSecrets(current), ServerUrls.maskSecrets(url.toString()), profileName);
                                        String externalForm = url.toString();
                                        httpURLConnection.disconnect();
                                        current = externalForm;
                                    } else {
                                        // A redirect without a usable Location is reported as an
                                        // HTTP status error, which the catch never retries with
                                        // another profile.
                                        throw new HttpStatusException(responseCode, connection.getResponseMessage());
                                    }
                                } else if (responseCode == 407) {
                                    // A 407 response drains the error body and raises
                                    // ProxyAuthException, which ends all attempts.
                                    String responseMessage = connection.getResponseMessage();
                                    XtreamApiClient.readErrorBody(connection);
                                    throw new ProxyAuthException(responseMessage);
                                } else if (responseCode == 200) {
                                    InputStream inputStream = connection.getInputStream();
                                    rawInputStream = inputStream;
                                    String contentEncoding = connection.getContentEncoding();
                                    // The decoder follows the Content-Encoding the server sent.
                                    // rawInputStream tracks the outermost stream so that finally
                                    // closes the whole chain, after parsing has returned.
                                    if (contentEncoding != null && "gzip".equalsIgnoreCase(contentEncoding)) {
                                        GZIPInputStream gzipInputStream = new GZIPInputStream(rawInputStream);
                                        ServerUrls.maskSecrets(current);
                                        inputStream = gzipInputStream;
                                        rawInputStream = gzipInputStream;
                                    } else if (contentEncoding != null && "deflate".equalsIgnoreCase(contentEncoding)) {
                                        InflaterInputStream inflaterInputStream = new InflaterInputStream(rawInputStream);
                                        inputStream = inflaterInputStream;
                                        rawInputStream = inflaterInputStream;
                                    }
                                    BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);

                                    return XtreamApiClient.parseJsonLimited(bufferedInputStream, 12582912);
                                } else {
                                    String responseMessage2 = connection.getResponseMessage();
                                    XtreamApiClient.readErrorBody(connection);
                                    String.format("HTTP error %d (%s) lors de l'appel API limité vers %s [profil=%s]", Integer.valueOf(responseCode), responseMessage2, ServerUrls.maskSecrets(current), profileName);
                                    // For any other status the error is thrown on the last
                                    // profile, or when isRetryableStatus rejects the code;
                                    // otherwise it is kept in lastError and the next profile is
                                    // tried.
                                    HttpStatusException statusError = new HttpStatusException(responseCode, responseMessage2);
                                    lastError = statusError;
                                    if (i + 1 >= totalProfiles || !XtreamApiClient.isRetryableStatus(responseCode)) {
                                        throw statusError;
                                    }
                                    // Retryable status: move on to the next request profile
                                    break innerLoop;
                                }
                            }
                        }
                    } catch (OutOfMemoryError e) {
                        throw e;
                    } catch (Exception e2) {
                        ServerUrls.maskSecrets(maskedStr);
                        lastError = e2;
                        // A proxy failure, detected by type or by an HTTP_PROXY_AUTH marker in the
                        // message, is rewrapped and stops the loop.
                        if ((e2 instanceof ProxyAuthException) || (e2.getMessage() != null && e2.getMessage().contains("HTTP_PROXY_AUTH"))) {
                            throw new CompletionException(new ProxyAuthException(e2.getMessage()));
                        }
                        // Runtime errors whose message names an account or credential failure are
                        // rethrown bare, not wrapped, and also stop the loop.
                        if (e2 instanceof RuntimeException) {
                            String message = e2.getMessage();
                            if (message != null) {
                                if (message.contains("AUTHENTICATION_FAILED") || message.contains("EXPIRED_ACCOUNT") || message.contains("DISABLED_ACCOUNT") || message.contains("INVALID_CREDENTIALS")) {
                                    throw ((RuntimeException) e2);
                                }
                            }
                        }
                        // Only plain IOExceptions move on, and only while another profile remains.
                        // Trace: an HttpStatusException fails the first test and is always thrown
                        // here, while a connect timeout on profile 1 of 3 falls through to profile
                        // 2.
                        if (i + 1 >= totalProfiles || !((e2 instanceof IOException) && !(e2 instanceof HttpStatusException))) {
                            throw new CompletionException(e2);
                        }
                        String.format("Tentative API limitée %d/%d échouée pour %s (profil=%s), essai avec un autre User-Agent.", Integer.valueOf(i + 1), Integer.valueOf(totalProfiles), ServerUrls.maskSecrets(maskedStr), requestProfile.name);
                    } finally {
                        if (rawInputStream != null) {
                            try {
                                rawInputStream.close();
                            } catch (IOException ignored) {
                            }
                        }
                        if (httpURLConnection != null) {
                            httpURLConnection.disconnect();
                        }
                    }

                }
                // Each pass returns, throws or moves on, and the last pass cannot move on, so this
                // is reached only when totalProfiles is zero and lastError is still null.
                Throwable exception = lastError != null ? lastError : new IOException("HTTP call failed after all user-agent fallbacks pour " + ServerUrls.maskSecrets(maskedStr));
                throw new CompletionException(exception);
            }
        }
    }

    /**
     * Argument order with the flag before url selects mode 1, the per-profile loop.
     */
    public UrlFetchTask(XtreamApiClient xtreamApiClient, boolean allFallbacks, String url) {
        this.mode = 1;
        this.allFallbacks = allFallbacks;
        this.url = url;
    }

}
