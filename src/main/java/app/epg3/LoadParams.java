package app.epg3;

/**
 * What a playlist load task is run with: the playlist's name, its type, the URL to load, the
 * server URL and the account (each may be null when the source has none), and the id set after
 * construction.
 */
public final class LoadParams {
    public final String name;
    public final String type;
    public final String url;
    public final String serverUrl;
    public final String username;
    public final String password;
    public long playlistId;

    public LoadParams(String name, String type, String url, String serverUrl, String username, String password) {
        this.name = name;
        this.type = type;
        this.url = url;
        this.serverUrl = serverUrl;
        this.username = username;
        this.password = password;
    }
}
