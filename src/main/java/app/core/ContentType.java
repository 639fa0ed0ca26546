package app.core;

/**
 * Kinds of content: films, series, channels, EPG and EPG channels.
 */
public enum ContentType {
    FILMS,
    SERIES,
    CHANNELS,
    EPG,
    EPG_CHANNELS
}
