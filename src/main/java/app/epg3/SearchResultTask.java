package app.epg3;

import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.List;

/**
 * BackgroundTask2 kind 5's result (kind 0, the only kind its caller builds): on the UI thread it
 * hands the user's playlists, read on the search executor, to the activity's playlist state.
 */
public final class SearchResultTask implements Runnable {
    public final GlobalSearchActivity owner;
    public final long userId;
    public final List<PlaylistEntity> playlists;
    public final int kind;

    public SearchResultTask(GlobalSearchActivity owner, long userId, List<PlaylistEntity> playlists, int kind) {
        this.owner = owner;
        this.userId = userId;
        this.playlists = playlists;
        this.kind = kind;
    }

    @Override
    public final void run() {
        owner.onPlaylistsLoaded(userId, playlists);
    }
}
