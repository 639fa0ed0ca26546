package app.playlist;

/**
 * State of the playlist connection test: a stage code (1 not tested, 2 testing, 3 no network,
 * 4 missing credentials, 5 success, 6 connection error, 7 account refused by the server) and, after a successful test, the
 * account's expiry time in milliseconds and its active and maximum connection counts.
 */
public final class ConnectionState {
    public final int code;
    public final Long expiration;
    public final Integer activeCount;
    public final Integer maxCount;

    public ConnectionState(int code, Long expiration, Integer activeCount, Integer maxCount) {
        this.code = code;
        this.expiration = expiration;
        this.activeCount = activeCount;
        this.maxCount = maxCount;
    }

    /** A state with the given stage code and no account details. */
    public static ConnectionState forStage(int code) {
        return new ConnectionState(code, null, null, null);
    }
}
