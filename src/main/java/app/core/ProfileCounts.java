package app.core;

/**
 * Row counts of the users and playlists in a backup and of the playlists whose owner is among
 * those users. BackupRestore.validateRestoredCounts checks the restored tables against them.
 */
public final class ProfileCounts {
    public final long userCount;
    public final long playlistCount;
    public final long joinedCount;

    public ProfileCounts(long userCount, long playlistCount, long joinedCount) {
        this.userCount = userCount;
        this.playlistCount = playlistCount;
        this.joinedCount = joinedCount;
    }
}
