package app.core;

import java.util.Locale;

/**
 * Kinds of content: films, series, channels, EPG and EPG channels.
 */
public enum ContentType {
    FILMS,
    SERIES,
    CHANNELS,
    EPG,
    EPG_CHANNELS;

    /** The type's name in lower case, e.g. "films". */
    public final String key = name().toLowerCase(Locale.ROOT);

    /**
     * The type the update chain runs after this one (films, series, channels, then EPG), or null
     * after EPG, which ends the chain.
     */
    public ContentType next() {
        return ordinal() < EPG.ordinal() ? values()[ordinal() + 1] : null;
    }
}
