package app.ratings;

public final class HostPort {
    public final String host;
    public final int port;

    public HostPort(String host, int port) {
        this.host = host;
        // Clamped to 0..100; for example -5 becomes 0 and 250 becomes 100.
        this.port = port < 0 ? 0 : Math.min(port, 100);
    }

    // Stores the value as given, without clamping it to 0..100.
    public HostPort(String host, int port, boolean unclamped) {
        this.host = host;
        this.port = port;
    }
}
