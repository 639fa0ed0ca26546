// Kind 2 of TaskRunnable (the guide's playlist panel focus restore): nothing in this tree builds it (no caller of its constructor), and it cannot compile here: it reads EpgFragment.toFocusTarget, PlayerOverlayViews.selectedView and PlaylistPanelController.restoreFocus, which exist nowhere. Set apart as it is, with its constructor, out of the build.
package app.epg3;

import android.view.View;

import com.albevo.wave_iptv.EpgFragment;

import app.playback.PlayerOverlayViews;
import app.playback.PlaylistPanelController;
import app.ui.widget.RecyclerFocusHelper;

/**
 * A focus restore for the playlist panel, posted to run later. The constructor stores its
 * arguments in general-purpose slots, and run casts each slot back, so each slot must hold the
 * type that run casts it to.
 */
public final class TaskRunnableUnbuiltKinds implements Runnable {
    public final int kind;
    public final Object target;
    public final int intValue;
    public final Object payload;
    public final Object extra;
    public final long longValue;
    public final boolean flag;

    /**
     * Sets kind 2, which is the only kind that run handles. A kind other than 2 would match no
     * case, and run would return without doing anything.
     */
    public TaskRunnableUnbuiltKinds(EpgFragment epgFragment, long token, View view, PlayerOverlayViews overlayViews, boolean skipRestore, int fallbackTarget) {
        this.kind = 2;
        this.target = epgFragment;
        this.longValue = token;
        this.extra = view;
        this.payload = overlayViews;
        this.flag = skipRestore;
        this.intValue = fallbackTarget;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 2: {
                EpgFragment epgFragment = (EpgFragment) this.target;
                long token = this.longValue;
                View view = (View) this.extra;
                PlayerOverlayViews overlayViews = (PlayerOverlayViews) this.payload;
                boolean skipRestore = this.flag;
                int fallbackTarget = this.intValue;
                Long pendingToken = epgFragment.pendingFocusToken;
                RecyclerFocusHelper recyclerFocusHelper = epgFragment.recyclerFocusHelper;
                PlaylistPanelController panelController = epgFragment.panelController;
                // The task works only if the fragment's pending token still equals the token it
                // was built with. A null pending token, or a different one, means this request has
                // been cleared or replaced, so the task returns.
                if (pendingToken == null || pendingToken.longValue() != token) {
                    return;
                }
                // When the token is not the current one, focus goes to the recycler that holds the
                // view, and the panel is restored with false. Otherwise the fallback target is
                // restored with true, unless skipRestore is set.
                if (token != epgFragment.currentFocusToken) {
                    epgFragment.pendingFocusToken = null;
                    int recyclerId = recyclerFocusHelper.findFocusedRecyclerId(view);
                    if (recyclerId == 0) {
                        // An id of zero stops the task here: throw null raises a
                        // NullPointerException out of run.
                        throw null;
                    }
                    recyclerFocusHelper.setFocusTarget(recyclerId);
                    if (PlaylistPanelController.isPanelVisible(overlayViews)) {
                        int focusTarget = EpgFragment.toFocusTarget(recyclerId);
                        View selectedView = overlayViews.selectedView;
                        if (selectedView != null) {
                            panelController.restoreFocus(focusTarget, selectedView, false);
                        }
                    }
                    return;
                }
                if (!skipRestore) {
                    if (PlaylistPanelController.isPanelVisible(overlayViews)) {
                        int focusTarget = EpgFragment.toFocusTarget(fallbackTarget);
                        View selectedView = overlayViews.selectedView;
                        if (selectedView != null) {
                            panelController.restoreFocus(focusTarget, selectedView, true);
                        }
                    }
                }
                // The pending token is cleared on both paths. A second run with the same token
                // then fails the check above and does nothing.
                epgFragment.pendingFocusToken = null;
                return;
            }
        }
    }
}
