package archive;

/**
 * One catch-up lookup: the server, the account, the stream and the programme window (start as
 * "yyyy-MM-dd:HH-mm", duration in whole minutes) from which the timeshift URLs are built.
 */
public final class CatchupRequest {
    public final long profileId;
    public final String baseUrl;
    public final String username;
    public final String password;
    public final String streamId;
    public final String start;
    public final long duration;

    public CatchupRequest(long profileId, String baseUrl, String username, String password, String streamId, String start, long duration) {
        this.profileId = profileId;
        this.baseUrl = baseUrl;
        this.username = username;
        this.password = password;
        this.streamId = streamId;
        this.start = start;
        this.duration = duration;
    }
}
