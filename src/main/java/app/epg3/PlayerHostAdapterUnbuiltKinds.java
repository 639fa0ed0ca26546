// A statement of PlayerHostAdapter.onCancel2 that cannot compile here (EpgFragment has no showSelection; the guide player's
// favourites panel list is set apart elsewhere, see EpgViewHelperUnbuiltKinds). PlayerHostAdapter is built only as the
// PlaybackHost of EpgFragment.getTrackSettings' DisplayModeController, which never calls its MenuCallback members (only
// AppUtils' premium dialogs and ActionClickListener2/SubscriptionClickListener do, on other callbacks), and GroupAdapterHolder,
// the one class that takes it as a listener, is built by nothing; so onCancel2 never runs. It stands here as it is, out of
// the build.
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
