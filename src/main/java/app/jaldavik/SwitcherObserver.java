/*
 * Routes three JaldaVik LiveData feeds by kind. Kind 0 replaces the playlist list, kind 1
 * re-renders when the mapped playlist changes, and any other kind tracks the switching flag and
 * rolls back a switch that did not land. Every path ends in refreshView.
 */
package app.jaldavik;

import androidx.lifecycle.Observer;

import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.ArrayList;
import java.util.List;

import account.SessionManager;

public final class SwitcherObserver implements Observer {
    public final int kind;
    public final JaldaVik switcher;
    public SwitcherObserver(JaldaVik switcher, int kind) {
        this.kind = kind;
        this.switcher = switcher;
    }

    @Override
    public final void onChanged(Object value) {
        switch (kind) {
            case 0:
                final List<PlaylistEntity> entities = (List<PlaylistEntity>) value;
                final JaldaVik switcher = this.switcher;
                final ArrayList playlists = switcher.playlists;
                playlists.clear();
                // A null list leaves the selector with no playlists, and null entries are skipped.
                if (entities != null) {
                for (final PlaylistEntity entity : entities) {
                    if (entity != null) {
                        playlists.add(entity);
                    }
                }
                }
                switcher.refreshView();
                return;
            case 1:
                final PlaylistEntity activePlaylist = (PlaylistEntity) value;
                final JaldaVik switcher1 = this.switcher;
                switcher1.refreshView();
                return;
            default:
                final Boolean switching = (Boolean) value;
                final JaldaVik switcher2 = this.switcher;
                final SessionManager store2 = switcher2.playlistStore;
                final LoadingOverlay overlay = switcher2.overlay;
                switcher2.loading = Boolean.TRUE.equals(switching);
                // Suppose the selection is (u, p2) and switching turns false while the store still
                // reports (u, p1). The overlay is removed and the selection reverts to the shown
                // pair, so the displayed name matches the store.
                if (!switcher2.loading && overlay.active
                        && (store2.getActiveUserId() != switcher2.selectedId
                        || store2.getActivePlaylistId() != switcher2.selectedPage)) {
                    overlay.reset();
                    switcher2.selectedId = switcher2.shownId;
                    switcher2.selectedPage = switcher2.shownPage;
                }
                switcher2.refreshView();
                return;
        }
    }
}
