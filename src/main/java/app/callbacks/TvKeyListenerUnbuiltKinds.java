// Parts of TvKeyListener that cannot compile here: kind 0 (the row grid button) moves focus with moveFocusUp() and
// moveFocusDown(), and kind 1 (the playlist quick switch) re-selects its button with selectedButton() and
// selectButton(Button); the tree's TvMyWaveFragment has none of them under any name (another version of the
// screen). Set apart as they are, out of the build. What stays: up and down on the grid button are not consumed;
// right on the quick switch focuses the active tab's button.
package app.callbacks;

import android.widget.Button;

import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment;

final class TvKeyListenerUnbuiltKinds {

    static boolean gridButtonKey(TvMyWaveFragment tvMyWaveFragment, int keyCode) {
                        switch (keyCode) {
                            case 19: {
                                return tvMyWaveFragment.moveFocusUp();
                            }
                            case 20: {
                                return tvMyWaveFragment.moveFocusDown();
                            }
                        }
        return false;
    }

    static boolean quickSwitchRight(TvMyWaveFragment tvMyWaveFragment) {
                            Button biscoito = tvMyWaveFragment.selectedButton();
                            if (biscoito != null) {
                                tvMyWaveFragment.selectButton(biscoito);
                                return biscoito.requestFocus();
                            }
        return false;
    }
}
