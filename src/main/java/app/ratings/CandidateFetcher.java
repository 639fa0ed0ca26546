/*
 * Tries a list of Endpoint candidates in turn and returns the first response that
 * XtreamApiClient.validateResponse accepts, promoting that candidate's host on the client. Each
 * attempt is submitted to the client's executor and then waited on with get(), so only one request
 * is in flight at a time. Mode 0 fetches through UrlFetcher with fallback turned off. Any other
 * mode fetches through UrlFetchTask, whose constructor is picked by a DNS permission check.
 * Failures are merged into one error and rethrown as a CompletionException.
 */
package app.ratings;

import androidx.leanback.widget.GeneralHelpers;

import com.albevo.wave_iptv.MyApplication;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.function.Supplier;

/**
 * CandidateStarter runs this Supplier when a name resolves to more than one endpoint; the mode and
 * the candidate list are fixed at construction.
 */
public final class CandidateFetcher implements Supplier {
    public final int mode;
    public final XtreamApiClient api;
    public final List candidates;

    public CandidateFetcher(XtreamApiClient api, List candidates, int mode) {
        this.mode = mode;
        this.api = api;
        this.candidates = candidates;
    }

    @Override
    public final Object get() {
        // Both branches run the same loop and differ only in how the request future for one
        // candidate is created.
        switch (this.mode) {
            case 0: {
                XtreamApiClient api = this.api;
                Throwable lastError = null;
                int i = 0;
                while (true) {
                    List safe = this.candidates;
                    // An empty list exits here at once and reaches the final throw, which wraps a
                    // new IOException because no error was recorded.
                    if (i >= safe.size()) {
                        break;
                    }
                    Endpoint candidate = (Endpoint) safe.get(i);
                    try {
                        CompletableFuture origF = CompletableFuture.supplyAsync(
                                new UrlFetcher(api, candidate.url, false, candidate.persist), api.executor);
                        Object futureX = origF.get();
                        boolean valid = XtreamApiClient.validateResponse(futureX, candidate.url);
                        // An invalid response from a candidate that is not the last falls through
                        // to the next candidate. The last candidate's response is returned even
                        // when invalid, but its host is not promoted. With three candidates where
                        // the first is invalid and the second is valid, the second is returned and
                        // its host promoted.
                        if (valid || i + 1 >= safe.size()) {
                            if (valid) {
                                api.promoteHost(candidate.host);
                            }
                            return futureX;
                        }
                    } catch (InterruptedException e) {
                        // The interrupt flag is restored before failing so that callers further up
                        // still see the interruption.
                        Thread.currentThread().interrupt();
                        throw new CompletionException(e);
                    } catch (Exception th) {
                        // ExecutionException from get() is unwrapped so the retry checks see the
                        // real cause; exceptions thrown by validateResponse also land here.
                        Throwable cause = XtreamApiClient.unwrapCompletion(th);
                        // The first failure becomes the reported error and later distinct ones are
                        // attached as suppressed. For example, timeouts A then B across two
                        // candidates throw A with B suppressed.
                        if (lastError == null) {
                            lastError = cause;
                        } else if (lastError != cause) {
                            lastError.addSuppressed(cause);
                        }
                        boolean hasNext = i + 1 < safe.size();
                        // A non-retryable cause stops the walk at once and is thrown alone,
                        // without the accumulated errors.
                        if (!XtreamApiClient.shouldRetry(cause)) {
                            throw new CompletionException(cause);
                        }
                        if (!hasNext) {
                            throw new CompletionException(lastError);
                        }
                    }

                    i++;
                }
                throw new CompletionException(lastError == null ? new IOException() : lastError);
            }
            default: {
                XtreamApiClient api = this.api;
                Throwable lastError = null;
                int i = 0;
                while (true) {
                    List safe = this.candidates;
                    if (i >= safe.size()) {
                        break;
                    }
                    Endpoint candidate = (Endpoint) safe.get(i);
                    try {
                        String url = candidate.url;
                        ExecutorService executorService = api.executor;
                        CompletableFuture origF;
                        boolean custom = false;
                        try {
                            // If the permission check throws, custom stays false and the second
                            // UrlFetchTask constructor is used.
                            custom = GeneralHelpers.Companion.checkAppOpPermissionDnsCustom(MyApplication.appContext());
                        } catch (RuntimeException e) {
                            // keep the default
                        }
                        if (custom) {
                            // The two constructors take the same values in a different order, and
                            // that order picks which one runs.
                            origF = CompletableFuture.supplyAsync(new UrlFetchTask(api, url, false), executorService);
                        } else {
                            origF = CompletableFuture.supplyAsync(new UrlFetchTask(api, false, url), executorService);
                        }
                        Object futureX = origF.get();
                        boolean valid = XtreamApiClient.validateResponse(futureX, candidate.url);
                        if (valid || i + 1 >= safe.size()) {
                            if (valid) {
                                api.promoteHost(candidate.host);
                            }
                            return futureX;
                        }
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        throw new CompletionException(e);
                    } catch (Exception th) {
                        Throwable cause = XtreamApiClient.unwrapCompletion(th);
                        if (lastError == null) {
                            lastError = cause;
                        } else if (lastError != cause) {
                            lastError.addSuppressed(cause);
                        }
                        boolean hasNext = i + 1 < safe.size();
                        if (!XtreamApiClient.shouldRetry(cause)) {
                            throw new CompletionException(cause);
                        }
                        if (!hasNext) {
                            throw new CompletionException(lastError);
                        }
                    }

                    i++;
                }
                throw new CompletionException(lastError == null ? new IOException() : lastError);
            }
        }
    }
}
