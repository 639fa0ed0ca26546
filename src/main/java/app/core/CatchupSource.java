package app.core;

/**
 * Candidate timeshift URL generated for a given catch-up configuration.
 */
public final class CatchupSource {
    /**
     * Both fields are set once. indexOfUrl compares url by string equality.
     */
    public final CatchupPattern pattern;
    public final String url;

    /**
     * Crée une nouvelle paire pattern/url.
     */
    public CatchupSource(CatchupPattern pattern, String url) {
        this.pattern = pattern;
        this.url = url;
    }
}
