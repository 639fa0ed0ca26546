// The step that both kinds of TvMyWaveFocusListener (the recordings sub-tabs and the top tabs) run first when their
// button gains focus: prepareForSelection(), which the tree's TvMyWaveFragment has under no name (another version
// of the screen); set apart as it is, out of the build. What stays selects the tab.
package app.callbacks;

import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment;

final class TvMyWaveFocusListenerUnbuiltKinds {

    static void prepare(TvMyWaveFragment fragment) {
                    fragment.prepareForSelection();
    }
}
