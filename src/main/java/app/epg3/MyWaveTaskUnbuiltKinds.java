// Lines of MyWaveTask whose recovered text cannot compile here. Kind 7 (MyWaveFragment's btnMyWaveSync button) asks
// SyncRepository.requestSync(mode, playlistId, SyncUtils.playlistParams(...)) for a sync of the current My Wave
// source: neither that member nor app.sync.SyncUtils exists in the tree, and no class shows what the playlist
// parameters are; set apart whole with the busy/source checks that guard it, so kind 7 now does nothing. Kind 6
// read the per-content-type source mode MyWaveUtils.getDisplayMode(context, type), a setting no class of the tree
// stores (the two writers, SessionActionUnbuiltKinds and AccountCleanupTaskUnbuiltKinds, are set apart too); kind 6
// now resolves the view model's current sourceMode through the same resolveSourceMode. Out of the build.
package app.epg3;

import android.app.Application;
import app.mywave.MyWaveUtils;
import app.sync.SyncUtils;
import app.ui.ContentType;
import app.ui.SyncRepository;
import com.albevo.wave_iptv.MyWaveFragment;
import com.albevo.wave_iptv.viewmodels.MyWaveViewModel;

final class MyWaveTaskUnbuiltKinds {
    static int kind6SourceMode(MyWaveFragment fragment, ContentType contentType) {
                int resolveSourceMode = fragment.viewModel.resolveSourceMode(MyWaveUtils.getDisplayMode(fragment.requireContext(), contentType));
                return resolveSourceMode;
    }

    static void kind7(MyWaveFragment fragment) {
                // A sync is requested only when the fragment is not busy, its source matches the
                // view model's, and that source is not mode 1 and is the active one.
                if (!fragment.isBusy()) {
                    int currentSource = fragment.currentSource();
                    MyWaveViewModel viewModel = fragment.viewModel;
                    int sourceMode = viewModel.sourceMode;
                    if (currentSource == sourceMode) {
                        Application application = viewModel.getApplication();
                        if (sourceMode != 1 && sourceMode == viewModel.resolveSourceType()) {
                            long playlistId = viewModel.clock.getActivePlaylistId();
                            SyncRepository.getInstance(application).requestSync(viewModel.sourceMode, playlistId, SyncUtils.playlistParams(application, playlistId));
                        }
                    }
                }
                return;
    }
}
