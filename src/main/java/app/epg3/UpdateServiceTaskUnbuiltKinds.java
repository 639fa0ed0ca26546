// Lines of UpdateServiceTask that cannot compile here: the Xtream ("id") playlist update calls
// UpdateService.runPlaylistUpdate(), which exists nowhere in the tree (no per-type Xtream update);
// set apart as they are, with the "id" type check that chose it, out of the build.
package app.epg3;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.UpdateService;

import app.ratings.XtreamApiClient;

public final class UpdateServiceTaskUnbuiltKinds {
    public UpdateService updateService;

    /** Kind 4: the recovered branch for an "id" playlist, before the Stalker test. */
    public final void prepareXtream(PlaylistEntity playlist, String type) {
                    if (type == null ? false : "id".equalsIgnoreCase(type)) {
                        updateService.apiClient = new XtreamApiClient(playlist.getServerUrl(), playlist.getUsername(), playlist.getPassword(), true, true);
                        updateService.autoUpdateEnabled = false;
                        updateService.cancelled = false;
                    }
    }

    /** Kind 3: the recovered choice of the update routine. */
    public final boolean runRoutine() throws Exception {
                    boolean success = updateService.cancelled ? updateService.refreshStalkerContent() : updateService.autoUpdateEnabled ? updateService.runUpdate() : updateService.runPlaylistUpdate();
                    return success;
    }
}
