package app.epg3;

import com.albevo.wave_iptv.EpgFragment;

import app.playback.MultiTileController;

/**
 * Posted EPG screen step; kind selects what it does. Kind 1 returns focus to the focused tile of
 * multi-tile mode after an overlay dialog closed, kind 8 focuses the playlists panel once its list
 * has been laid out. Other kinds (19, 20, 26, 28) do nothing here.
 */
public final class EpgRefocusRunnable implements Runnable {
    public final EpgFragment fragment;
    public final int kind;

    public EpgRefocusRunnable(EpgFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void run() {
        EpgFragment fragment = this.fragment;
        switch (kind) {
            case 1: {
                MultiTileController controller = fragment.multiTileController;
                // The tile may have left fullscreen while the step was queued.
                if (controller != null && controller.hasFocusedTile()) {
                    controller.focusTile(controller.fullscreenIndex);
                }
                return;
            }
            case 8:
                fragment.focusPlaylists();
                return;
            default:
                return;
        }
    }
}
