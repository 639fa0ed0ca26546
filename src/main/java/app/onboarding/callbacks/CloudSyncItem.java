package app.onboarding.callbacks;

/**
 * One playlist to import: its name, type ("M3U", or "id" for an Xtream-style login), playlist URL,
 * server URL and login (null for M3U), and EPG URL.
 */
public final class CloudSyncItem {
    public final String name;
    public final String type;
    public final String url;
    public final String serverUrl;
    public final String username;
    public final String password;
    public final String epgUrl;

    public CloudSyncItem(String name, String type, String url, String serverUrl, String username, String password, String epgUrl) {
        this.name = name;
        this.type = type;
        this.url = url;
        this.serverUrl = serverUrl;
        this.username = username;
        this.password = password;
        this.epgUrl = epgUrl;
    }
}
