package app.watchnext;

import android.net.Uri;

/**
 * One resume row for the launcher's Watch Next list, as WatchNextSync builds it from a film or
 * episode progress and later writes it to the provider. key is the stable internal provider id;
 * type is the program type column (0 for films, 3 for episodes).
 */
public final class WatchNextItem {
    public final String key;
    public final int type;
    public final String title;
    public final String description;
    public final String posterUrl;
    public final Uri intentUri;
    public final long lastEngagementTime;
    public final long playbackPosition;
    public final long duration;

    public WatchNextItem(String key, int type, String title, String description, String posterUrl, Uri intentUri,
                         long lastEngagementTime, long playbackPosition, long duration) {
        this.key = key;
        this.type = type;
        this.title = title;
        this.description = description;
        this.posterUrl = posterUrl;
        this.intentUri = intentUri;
        this.lastEngagementTime = lastEngagementTime;
        this.playbackPosition = playbackPosition;
        this.duration = duration;
    }
}
