package androidx.recyclerview.widget;

import java.util.List;

/**
 * The result of parsing an M3U playlist (M3uParser.parseM3u): the number of entries read, the
 * channels, films, series and episodes (each an app.core.ListWindow) and the parse errors.
 */
public final class M3uParseResult {
    public final int entries;
    public final Object channels;
    public final Object films;
    public final Object series;
    public final Object episodes;
    public final List errors;

    public M3uParseResult(Object channels, Object films, Object series, Object episodes, List errors, int entries) {
        this.channels = channels;
        this.films = films;
        this.series = series;
        this.episodes = episodes;
        this.errors = errors;
        this.entries = entries;
    }
}
