/*
 * Builds the request future for a name once a preceding stage completes. It resolves the name to
 * endpoints on the client. Several endpoints go to a CandidateFetcher that walks them in turn; a
 * single endpoint goes straight to a fetch task whose result ResultValidator then checks. Mode 0
 * uses the UrlFetchTask path and any other mode the UrlFetcher path, with matching
 * CandidateFetcher and ResultValidator modes.
 */
package app.ratings;

import androidx.leanback.widget.GeneralHelpers;

import com.albevo.wave_iptv.MyApplication;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.function.Function;

public final class CandidateStarter implements Function {
    public final int mode;
    public final String name;
    public final XtreamApiClient api;

    public CandidateStarter(int mode, String name, XtreamApiClient api) {
        this.mode = mode;
        this.api = api;
        this.name = name;
    }

    @Override
    public final Object apply(Object object) {
        switch (this.mode) {
            case 0: {
                // The input is the Void result of the previous stage and is not otherwise used.
                Void ignored = (Void) object;
                XtreamApiClient api = this.api;
                List endpoints = api.resolveHosts(this.name);
                ExecutorService executorService = api.executor;
                // An empty endpoint list skips this branch, and get(0) below then throws
                // IndexOutOfBoundsException out of apply.
                if (endpoints.size() > 1)
                    return CompletableFuture.supplyAsync(new CandidateFetcher(api, endpoints, 1), executorService);
                Endpoint candidate = (Endpoint) endpoints.get(0);
                String fallbackUrl = candidate.url;
                boolean custom = false;
                try {
                    custom = GeneralHelpers.Companion.checkAppOpPermissionDnsCustom(MyApplication.appContext());
                } catch (RuntimeException e) {
                    // keep the default
                }
                CompletableFuture origF = custom
                        ? CompletableFuture.supplyAsync(new UrlFetchTask(api, fallbackUrl, true), executorService)
                        : CompletableFuture.supplyAsync(new UrlFetchTask(api, true, fallbackUrl), executorService);
                // The single-endpoint path validates the response but, unlike CandidateFetcher,
                // does not promote the host.
                return origF.thenApply(new ResultValidator(candidate, 1));
            }
            default: {
                XtreamApiClient api = this.api;
                ExecutorService executorService = api.executor;
                Void ignored = (Void) object;
                List endpoints = api.resolveHosts(this.name);
                if (endpoints.size() > 1)
                    return CompletableFuture.supplyAsync(new CandidateFetcher(api, endpoints, 0), executorService);
                Endpoint candidate = (Endpoint) endpoints.get(0);
                String fallbackUrl = candidate.url;
                boolean allowFallback = candidate.persist;
                // Fallback is enabled here, whereas CandidateFetcher mode 0 passes false for each
                // of several candidates.
                CompletableFuture origF = CompletableFuture.supplyAsync(
                        new UrlFetcher(api, fallbackUrl, true, allowFallback), executorService);
                return origF.thenApply(new ResultValidator(candidate, 0));
            }
        }
    }
}
