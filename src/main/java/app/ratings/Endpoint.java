package app.ratings;

/**
 * One candidate address of the panel: the host it was built from, the full request URL on that
 * host, and whether a success on it may be kept as the preferred host.
 */
public final class Endpoint {
    public final String host;
    public final String url;
    public final boolean persist;

    public Endpoint(String host, String url, boolean persist) {
        this.host = host;
        this.url = url;
        this.persist = persist;
    }
}
