/*
 * Deferred step that closes a mini adapter's selection: when run, it acts only if the condition
 * returns true and the fragment's active mini adapter is still the target, then clears the
 * selection to -1, releases the overlay item and resets the preview.
 */
package app.epg3;

import com.albevo.wave_iptv.EpgFragment;

import app.playback.PlayerOverlayViews;

import kotlin.jvm.functions.Function0;

public final class DeferredFragmentAction implements Runnable {
    public final int index;
    public final Function0 condition;
    public final EpgFragment fragment;
    public final EpgMiniAdapter target;
    public final PlayerOverlayViews item;

    public DeferredFragmentAction(Function0 condition, EpgFragment fragment, EpgMiniAdapter target, PlayerOverlayViews item, int index) {
        this.index = index;
        this.condition = condition;
        this.fragment = fragment;
        this.target = target;
        this.item = item;
    }

    @Override
    public final void run() {
        int index = this.index;
        PlayerOverlayViews item = this.item;
        EpgMiniAdapter target = this.target;
        EpgFragment fragment = this.fragment;
        Function0 condition = this.condition;
        // Index 0 clears the preview with updatePreview(null, null, 0); any other index calls
        // refreshPreview instead.
        switch (index) {
            case 0:
                // The identity check skips the work when another mini adapter became active after
                // this was scheduled.
                if ((Boolean)condition.invoke() && fragment.activeMiniAdapter == target) {
                    target.setSelectedPosition(-1);
                    fragment.overlayController.release(item);
                    fragment.updatePreview(null, null, 0);
                }
                return;
            default:
                if ((Boolean)condition.invoke() && fragment.activeMiniAdapter == target) {
                    target.setSelectedPosition(-1);
                    fragment.overlayController.release(item);
                    fragment.refreshPreview();
                }
                return;
        }
    }
}
