// Lines of MyWaveTask whose recovered text cannot compile here. Kind 6
// read the per-content-type source mode MyWaveUtils.getDisplayMode(context, type), a setting no class of the tree
// stores (the two writers, SessionActionUnbuiltKinds and AccountCleanupTaskUnbuiltKinds, are set apart too); kind 6
// now resolves the view model's current sourceMode through the same resolveSourceMode. Out of the build.
package app.epg3;

import app.mywave.MyWaveUtils;
import app.ui.ContentType;
import com.albevo.wave_iptv.MyWaveFragment;

final class MyWaveTaskUnbuiltKinds {
    static int kind6SourceMode(MyWaveFragment fragment, ContentType contentType) {
                int resolveSourceMode = fragment.viewModel.resolveSourceMode(MyWaveUtils.getDisplayMode(fragment.requireContext(), contentType));
                return resolveSourceMode;
    }
}
