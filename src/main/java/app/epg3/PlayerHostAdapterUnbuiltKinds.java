// A statement of PlayerHostAdapter.onCancel2 that cannot compile here (EpgFragment has no showSelection; the guide player's
// favourites panel list is set apart elsewhere, see EpgViewHelperUnbuiltKinds). PlayerHostAdapter itself is built by nothing
// in this tree (GroupAdapterHolder only takes one), so onCancel2 never runs. It stands here as it is, out of the build.
package app.epg3;

import app.playback.PlaybackParams;

import com.albevo.wave_iptv.EpgFragment;

final class PlayerHostAdapterUnbuiltKinds {
    // At the end of onCancel2, after getPlayerViewModel().setPanelShown(flag).
    static void restoreSelection(EpgFragment epg, boolean flag, PlaybackParams value) {
        // The current selection is restored only when it is.
                            if (flag) {
                                epg.showSelection(value);
                            }
    }
}
