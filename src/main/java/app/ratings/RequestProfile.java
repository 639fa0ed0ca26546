package app.ratings;

/**
 * A client identity tried against the panel: a name for the logs, the User-Agent sent, and
 * whether gzip is asked for.
 */
public final class RequestProfile {
    public final String name;
    public final String userAgent;
    public final boolean acceptGzip;

    public RequestProfile(String name, String userAgent, boolean acceptGzip) {
        this.name = name;
        this.userAgent = userAgent;
        this.acceptGzip = acceptGzip;
    }
}
