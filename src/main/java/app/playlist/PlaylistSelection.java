/*
 * Groups a playlist with its user, access flags and two candidate names, and picks the name to
 * show from the playlist's type.
 */
package app.playlist;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;

public final class PlaylistSelection {
    public final PlaylistEntity playlist;
    public final UserEntity user;
    public final boolean hasAccess;
    public final boolean isRemote;
    public final String displayName;
    public final String fallbackName;
    public boolean idType = false;
    public String name;

    /**
     * playlist must be non-null because its type is read here. Example: type "id" gives
     * displayName; "m3u" or a null type gives fallbackName. name is not final and may be changed
     * later.
     */
    public PlaylistSelection(PlaylistEntity playlist, UserEntity user, boolean hasAccess, boolean isRemote, String displayName, String fallbackName) {
        this.playlist = playlist;
        this.user = user;
        this.hasAccess = hasAccess;
        this.isRemote = isRemote;

        // playlists of type "id" show the display name, all others the fallback name
        this.idType = "id".equals(playlist.getType());
        this.displayName = displayName;
        this.fallbackName = fallbackName;
        this.name = idType ? displayName : fallbackName;
    }
}
