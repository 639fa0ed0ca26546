// The authentication dialog button's body of UpdateConfirmListener (other modes, built by PlaylistSettingsObserver for a
// RequestAuthentication event): it calls PlaylistSettingsFragment.postponeUpdate(), which the tree has under no name,
// and nothing shows what a postponed update is. Set apart as it is, out of the build.
package app.epg3;

import com.albevo.wave_iptv.PlaylistSettingsFragment;

final class UpdateConfirmListenerUnbuiltKinds {
    PlaylistSettingsFragment fragment;

    // UpdateConfirmListener.onClick, any mode other than 0.
    void onClickOtherMode() {
                this.fragment.postponeUpdate();
                return;
    }
}
