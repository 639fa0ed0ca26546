package androidx.recyclerview.widget;

import java.util.List;

/**
 * The result of parsing an M3U playlist (M3uParser.parseM3u): a the number of entries read, b the
 * channels, c the films, d the series and e the episodes (each an app.core.ListWindow), f the
 * parse errors.
 */
public final class M3uParseResult {
    public final int a;
    public final Object b;
    public final Object c;
    public final Object d;
    public final Object e;
    public final List f;

    public M3uParseResult(Object channels, Object films, Object series, Object episodes, List errors, int entries) {
        this.b = channels;
        this.c = films;
        this.d = series;
        this.e = episodes;
        this.f = errors;
        this.a = entries;
    }
}
