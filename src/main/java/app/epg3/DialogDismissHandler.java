/*
 * Dismiss callback shared by several EpgFragment dialogs, selected by kind. Each kind clears the
 * fragment field that held the dismissed dialog, and most then hand focus back through
 * restoreFocus. Kind 1, the overlay dialog, does not call restoreFocus; it may instead re-focus a
 * multi-view tile while the player overlay is still up.
 */
package app.epg3;

import android.content.DialogInterface;
import android.view.View;

import com.albevo.wave_iptv.EpgFragment;

import app.playback.MultiTileController;
import app.playback.OverlayHolder;
import app.playback.PlayerOverlayViews;

public final class DialogDismissHandler implements DialogInterface.OnDismissListener {
    public final int kind;
    public final EpgFragment fragment;

    @Override
    public final void onDismiss(DialogInterface dialog) {
        final int i = this.kind;
        switch (i) {
            // Kind 0 clears both the context dialog and its target item without moving focus.
            case 0:
                this.fragment.contextDialog = null;
                this.fragment.contextDialogTarget = null;
                return;
            case 1:
                final EpgFragment epgFragment = this.fragment;
                epgFragment.overlayDialog = null;
                OverlayHolder overlayHolder = epgFragment.overlayHolder;
                PlayerOverlayViews playerOverlayViews = overlayHolder != null ? (PlayerOverlayViews)overlayHolder.overlayHolder : null;
                // Stops unless the overlay holder exists, holds its views, and is marked visible.
                if (playerOverlayViews == null || overlayHolder == null || !overlayHolder.visible) {
                    return;
                }
                View view = playerOverlayViews.channelNavigatorPanel;
                // 0 is View.VISIBLE. Focus is restored only when the channel navigator panel is
                // shown and the multi-tile controller is active with a focused tile.
                if (view != null && view.getVisibility() == 0) {
                    MultiTileController multiTileController = epgFragment.multiTileController;
                    if (multiTileController.active && multiTileController.hasFocusedTile()) {
                        // Posted to the overlay root, so the refocus runs on a later pass of the
                        // UI queue, after this dismissal callback returns.
                        playerOverlayViews.root.post(new EpgRefocusRunnable(epgFragment, 1));
                        return;
                    }
                    return;
                }
                return;
            case 2:
                this.fragment.groupDialog = null;
                this.fragment.restoreFocus();
                return;
            case 3:
                this.fragment.sortDialog = null;
                this.fragment.restoreFocus();
                return;
            case 4:
                this.fragment.filterDialog = null;
                this.fragment.restoreFocus();
                return;
            case 5:
                this.fragment.searchDialog = null;
                this.fragment.restoreFocus();
                return;
            // Any other kind only restores focus; no dialog field is cleared.
            default:
                this.fragment.restoreFocus();
                return;
        }
    }

    public DialogDismissHandler(EpgFragment epgFragment, int i) {
        this.kind = i;
        this.fragment = epgFragment;
    }
}
