package app.net;

import androidx.media3.datasource.DataSpec;

/** Кандидат для открытия: запрос и исходный адрес (может быть null). */
public final class Candidate {
    public final DataSpec spec;
    /**
     * This is null for the plain request, which skips the HTML check and saving.
     */
    public final String url;

    public Candidate(String url, DataSpec spec) {
        this.spec = spec;
        this.url = url;
    }
}
