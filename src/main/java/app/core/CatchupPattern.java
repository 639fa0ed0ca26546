package app.core;

/**
 * Catch-up URL pattern supported by the application.
 */
public enum CatchupPattern {
    /** /streaming/timeshift.php query with stream, start and duration. */
    QUERY_STREAMING,
    /** /timeshift/user/pass/stream/start/duration/?output=m3u8. */
    PATH_STREAM_START_DURATION_HLS,
    /** /timeshift/user/pass/duration/start/stream.ts. */
    PATH_DURATION_START_STREAM_TS,
    /** /timeshift/user/pass/duration/start/stream.m3u8. */
    PATH_DURATION_START_STREAM_M3U8,
    /** /timeshift/user/pass/stream/start/duration.m3u8. */
    PATH_STREAM_START_DURATION_M3U8,
    /** /timeshift.php query without the "streaming" path segment. */
    QUERY_NO_STREAMING
    }
