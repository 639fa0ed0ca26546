// The call that kinds 0 to 3 of FocusChangeListener make first when their view gains focus (the row grid button,
// the playlist quick switch, the sports tab, the recordings tab): onChildFocused(), which the tree's
// TvMyWaveFragment has under no name (another version of the screen); set apart as it is, out of the build. What
// stays: kinds 0 and 1 do nothing, kind 2 shows the sports content, kind 3 re-shows the recordings sub-tab.
package app.callbacks;

import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment;

final class FocusChangeListenerUnbuiltKinds {

    static void onFocusGained(TvMyWaveFragment tvMyWaveFragment, boolean hasFocus) {
                if (hasFocus) tvMyWaveFragment.onChildFocused();
    }
}
