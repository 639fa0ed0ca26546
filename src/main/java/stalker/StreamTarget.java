/*
 * An immutable pair of a stream URL and a portal client, both set once in the constructor.
 */
package stalker;

public final class StreamTarget {
    public final String url;
    public final StalkerPortalClient client;

    public StreamTarget(String url, StalkerPortalClient portal) {
        this.url = url;
        this.client = portal;
    }
}
