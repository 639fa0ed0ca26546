// A branch of KeyListener kind 3 (TvMyWaveFragment's empty-state create button, built with consumeRight = true) that
// cannot compile here: on DPAD_UP it calls TvMyWaveFragment.focusPreviousSection(), which the screen has under no name
// and whose target nothing in the tree shows. It stands here as it is, with the consumeRight check that chose it, out
// of the build; the staying UP goes to the current tab, as the footer button's (consumeRight = false) does.
package app.dispatch;

import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment;

final class KeyListenerUnbuiltKinds {
    // KeyListener's field, as its constructor sets it.
    public boolean consumeRight;

    // In onKey, kind 3, case KEYCODE_DPAD_UP.
    boolean dpadUp(TvMyWaveFragment fragment) {
        boolean handled = false;
                            // Here consumeRight chooses between moving to the previous section and
                            // going to the toolbar. If the fragment returns false, default
                            // navigation continues.
                            if (consumeRight) {
                                handled = fragment.focusPreviousSection();
                            } else {
                                handled = fragment.focusToolbar();
                            }
        return handled;
    }
}
