/*
 * Checks a fetched response against its Endpoint's URL as a thenApply step and passes the response
 * through unchanged. Both modes run the same code.
 */
package app.ratings;

import java.io.IOException;
import java.util.concurrent.CompletionException;
import java.util.function.Function;

public final class ResultValidator implements Function {
    public final int mode;
    public final Endpoint candidate;

    /**
     * CandidateStarter sets the mode to match the fetch path that produced the response.
     */
    public ResultValidator(Endpoint candidate, int i) {
        this.mode = i;
        this.candidate = candidate;
    }

    @Override
    public final Object apply(Object object) {
        switch (this.mode) {
            case 0: {
                String url = this.candidate.url;
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    // The boolean returned by validateResponse is ignored here. Only an
                    // IOException it throws fails the stage, and that exception is wrapped in a
                    // CompletionException.
                    XtreamApiClient.validateResponse(object, url);
                    return object;
                } catch (IOException e) {
                    throw new CompletionException(e);
                }

            }
            default: {
                String url = this.candidate.url;
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    XtreamApiClient.validateResponse(object, url);
                    return object;
                } catch (IOException e) {
                    throw new CompletionException(e);
                }

            }
        }
    }
}
