package com.google.protobuf;

import app.core.ErrorStatusException;
import app.core.ServerUrls;
import app.core.SyncDaoImpl;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;

/**
 * Retry state of one HTTP fetch (HttpFetcher): a number of attempts and an overall deadline, the
 * index of the User-Agent in use, and the cancellation of the sync that asked for the fetch.
 */
public final class FetchRetryState {
    private static final int MAX_ATTEMPTS = 3;
    private static final long BUDGET_MS = 120_000L;
    private static final long BASE_BACKOFF_MS = 1_000L;
    private static final long MAX_BACKOFF_MS = 30_000L;

    private final String url;
    private final SyncDaoImpl cancellation;
    private final long deadlineMs;

    /** Attempts started so far. */
    public int attempts;
    /** Index into HttpFetcher.USER_AGENTS of the agent to use. */
    public int userAgentIndex;

    public FetchRetryState(String url, SyncDaoImpl cancellation) {
        this.url = url;
        this.cancellation = cancellation;
        this.deadlineMs = System.currentTimeMillis() + BUDGET_MS;
    }

    private long remainingMs() {
        return deadlineMs - System.currentTimeMillis();
    }

    /** True while another attempt may start: attempts left and time left. */
    public boolean canAttempt() {
        return attempts < MAX_ATTEMPTS && remainingMs() > 0;
    }

    /** True while the same attempt may go on with another User-Agent: time left. */
    public boolean hasTimeLeft() {
        return remainingMs() > 0;
    }

    /** Milliseconds left of the budget; throws once it has run out. */
    public int remainingTimeoutMs() throws IOException {
        long remaining = remainingMs();
        if (remaining <= 0) {
            throw new SocketTimeoutException("EPG HTTP deadline exceeded for " + ServerUrls.maskSecrets(url));
        }
        return (int) Math.min(remaining, Integer.MAX_VALUE);
    }

    /** Throws when the sync was cancelled or the thread interrupted. */
    public void throwIfCancelled() throws IOException {
        if (cancellation != null) {
            cancellation.throwIfCancelled();
        } else if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedIOException("Network stream cancelled");
        }
    }

    /**
     * Whether a status error is worth another attempt: 408, 425, 429 and 5xx while attempts and time
     * are left. Waits Retry-After seconds when given, else a doubling backoff, before answering true.
     */
    public boolean awaitRetry(ErrorStatusException error) throws IOException {
        int code = error.statusCode;
        boolean retryable = code == 408 || code == 425 || code == 429 || (code >= 500 && code <= 599);
        if (!retryable || !canAttempt()) {
            return false;
        }
        long waitMs = -1;
        String retryAfter = error.reason;
        if (retryAfter != null) {
            try {
                waitMs = Long.parseLong(retryAfter.trim()) * 1000L;
            } catch (NumberFormatException ignored) {
                waitMs = -1;
            }
        }
        if (waitMs < 0) {
            waitMs = Math.min(MAX_BACKOFF_MS, BASE_BACKOFF_MS << Math.max(0, Math.min(attempts - 1, 5)));
        }
        if (waitMs >= remainingMs()) {
            return false;
        }
        long until = System.currentTimeMillis() + waitMs;
        while (true) {
            throwIfCancelled();
            long left = until - System.currentTimeMillis();
            if (left <= 0) {
                break;
            }
            try {
                Thread.sleep(Math.min(left, 250L));
            } catch (InterruptedException interrupted) {
                Thread.currentThread().interrupt();
                throw new InterruptedIOException("Network stream cancelled");
            }
        }
        return true;
    }
}
