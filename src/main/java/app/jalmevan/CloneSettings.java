package app.jalmevan;

import java.util.List;

/**
 * What a profile clone copies: the source profile, the new profile's name and avatar, the
 * playlists to copy and which personal data comes along. Built by CloneButtonListener from the
 * wizard's choices; read by CloneManager.validate, the clone runnable and CloneSyncTask.
 */
public final class CloneSettings {
    public final long userId;
    public final String name;
    public final String avatar;
    public final List<Long> playlistIds;
    public final boolean keepCustomizations;
    public final boolean keepFavorites;
    public final boolean keepHistory;
    public final boolean keepProgress;
    public final boolean includeEpg;

    public CloneSettings(long userId, String name, String avatar, List<Long> playlistIds,
            boolean keepCustomizations, boolean keepFavorites, boolean keepHistory,
            boolean keepProgress, boolean includeEpg) {
        this.userId = userId;
        this.name = name;
        this.avatar = avatar;
        this.playlistIds = playlistIds;
        this.keepCustomizations = keepCustomizations;
        this.keepFavorites = keepFavorites;
        this.keepHistory = keepHistory;
        this.keepProgress = keepProgress;
        this.includeEpg = includeEpg;
    }
}
