/*
 * Immutable key for a favorites panel made of a user id, a playlist id and an all-playlists flag.
 * equals compares all three fields, and hashCode mixes the same three, so equal scopes hash alike.
 */
package app.epg3;

public final class FavoritesPanelScope {

    public final long userId;
    public final long playlistId;
    public final boolean allPlaylists;

    public FavoritesPanelScope(
            long userId,
            long playlistId,
            boolean allPlaylists) {
        this.userId = userId;
        this.playlistId = playlistId;
        this.allPlaylists = allPlaylists;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FavoritesPanelScope)) {
            return false;
        }
        FavoritesPanelScope that = (FavoritesPanelScope) other;
        if (this.userId != that.userId) {
            return false;
        }
        if (this.playlistId != that.playlistId) {
            return false;
        }
        return this.allPlaylists == that.allPlaylists;
    }

    @Override
    public final int hashCode() {
        // The user hash is scaled by 31 and folded with playlistId before the flag's hash is
        // added, so all three fields feed the result.
        int userHash = Long.hashCode(this.userId);
        return Boolean.hashCode(this.allPlaylists)
                + androidx.media3.exoplayer.analytics.ConcatAndHash
                .hashStepLong(userHash * 31, 31, this.playlistId);
    }

    @Override
    public final String toString() {
        // The text uses the label IntegratedFavoritesPanelScope rather than the class name.
        return androidx.media3.exoplayer.hls.InflateAndConcat
                .startBuilder(this.userId,
                        "IntegratedFavoritesPanelScope(userId=",
                        ", playlistId=")
                .toString()
                + this.playlistId
                + ", allPlaylists="
                + this.allPlaylists
                + ")";
    }
}
