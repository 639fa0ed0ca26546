// The call that kinds 0 to 3 of FocusChangeListener make first when their view gains focus (the row grid button,
// the playlist quick switch, the sports tab, the recordings tab): onChildFocused(), which the tree's
// TvMyWaveFragment has under no name (another version of the screen); set apart as it is, out of the build. What
// stays: kinds 0 and 1 do nothing, kind 2 shows the sports content, kind 3 re-shows the recordings sub-tab.
package app.callbacks;

import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment;

final class FocusChangeListenerUnbuiltKinds {
    final TvMyWaveFragment fragment;

    FocusChangeListenerUnbuiltKinds(TvMyWaveFragment fragment) {
        this.fragment = fragment;
    }

    // Kinds 0 and 1: the whole of each kind's body before its return.
    void onFocusChangeKind0Or1(boolean hasFocus) {
                if (hasFocus) this.fragment.onChildFocused();
    }

    // Kinds 2 and 3: first in the kind's "if (hasFocus)" block.
    static void onFocusGainedKind2Or3(TvMyWaveFragment tvMyWaveFragment) {
                    tvMyWaveFragment.onChildFocused();
    }
}
