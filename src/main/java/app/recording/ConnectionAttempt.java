package app.recording;

/**
 * One URL a recording stream is tried from. serverBaseUrl is the server name the URL was built
 * with, or null when the URL is used as given.
 */
public final class ConnectionAttempt {
    public final String url;
    public final String serverBaseUrl;

    public ConnectionAttempt(String url, String serverBaseUrl) {
        this.url = url;
        this.serverBaseUrl = serverBaseUrl;
    }
}
