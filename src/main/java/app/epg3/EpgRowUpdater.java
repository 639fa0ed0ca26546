/*
 * Deferred step that finishes a focus move in the EPG channel navigator panel, but only while the
 * fragment's pending token still equals this request's rowId. Every path past that check clears
 * the token, so a request acts at most once. If the panel is hidden, it just records the list that
 * holds focus. If the focused row changed, it re-syncs the panel state to that live focus.
 * Otherwise it either confirms oldFocus or moves focus to newFocus.
 */
package app.epg3;

import android.view.View;

import app.playback.PlayerOverlayViews;
import app.playback.PlaylistPanelController;
import app.ui.widget.RecyclerFocusHelper;

import com.albevo.wave_iptv.EpgFragment;

public final class EpgRowUpdater implements Runnable {

    public final EpgFragment fragment;
    public final long        rowId;
    public final PlayerOverlayViews     pv;
    public final View        root;
    public final int         oldFocus;
    public final int         newFocus;

    public EpgRowUpdater(EpgFragment fragment, long rowId, PlayerOverlayViews pv,
                  View root, int oldFocus, int newFocus) {
        this.fragment = fragment;
        this.rowId    = rowId;
        this.pv       = pv;
        this.root     = root;
        this.oldFocus = oldFocus;
        this.newFocus = newFocus;
    }

    @Override public void run() {
        EpgFragment frag = fragment;
        Long pending = frag.pendingFocusToken;
        PlaylistPanelController pc = frag.panelController;
        RecyclerFocusHelper ffh = frag.focusHelper;

        // Only the request that is still pending may act.
        if (pending == null || pending != rowId) return;

        // A hidden panel gets no state change. Only the focus target is updated.
        if (!PlaylistPanelController.isPanelVisible(pv)) {
            frag.pendingFocusToken = null;
            ffh.setFocusTarget(ffh.findFocusedRecyclerId(root));
            return;
        }

        // The focused row changed meanwhile: follow the list that holds focus now.
        if (rowId != frag.focusedRowId) {
            frag.pendingFocusToken = null;
            int liveFocus = ffh.findFocusedRecyclerId(root);
            ffh.setFocusTarget(liveFocus);
            int mode = EpgFragment.panelStateFor(liveFocus);
            if (pv.channelNavigatorPanel != null) {
                // This branch passes false as the last setPanelState argument, where the other two
                // branches pass true.
                pc.setPanelState(mode, pv.channelNavigatorPanel, false);
            }
            return;
        }

        int focusNow = ffh.findFocusedRecyclerId(root);
        // Example with oldFocus 1 and newFocus 2. If focus is found on list 1, the panel takes
        // list 1's state and the token is cleared. If focus is found anywhere else, the panel
        // takes list 2's state and focus is requested there at the position resolveFocusPosition
        // gives, with -1 passed as its second argument.
        if (focusNow != oldFocus) {
            // Focus is not on the expected list: move it to the other one.
            frag.pendingFocusToken = null;
            int mode = EpgFragment.panelStateFor(newFocus);
            if (pv.channelNavigatorPanel != null) {
                pc.setPanelState(mode, pv.channelNavigatorPanel, true);
            }
            ffh.requestFocusOnRecycler(
                    root, newFocus,
                    frag.resolveFocusPosition(newFocus, -1),
                    null);
        } else {
            int mode = EpgFragment.panelStateFor(oldFocus);
            if (pv.channelNavigatorPanel != null) {
                pc.setPanelState(mode, pv.channelNavigatorPanel, true);
            }
            frag.pendingFocusToken = null;
        }
    }
}
