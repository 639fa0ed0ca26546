/*
 * Watches focus moves across the whole view tree while channels are being reordered in the EPG
 * view. When focus lands outside the fragment's container and no popup is showing, it posts an
 * EpgStateRunnable with code 20 for the current reorder state on the anchor view.
 */
package app.epg3;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import com.albevo.wave_iptv.EpgFragment;

public final class ChannelReorderFocusListener implements ViewTreeObserver.OnGlobalFocusChangeListener {
    public final EpgFragment epgFragment;
    public final View anchorView;

    public ChannelReorderFocusListener(EpgFragment epgFragment, View view) {
        this.epgFragment = epgFragment;
        this.anchorView = view;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalFocusChangeListener
    public final void onGlobalFocusChanged(View view, View view2) {
        EpgFragment epgFragment = this.epgFragment;
        EpgChannelReorderState reorderState = epgFragment.reorderState;
        // Does nothing unless a reorder is in progress and the fragment is in EPG mode.
        if (reorderState == null || epgFragment.viewMode != ViewMode.EPG) {
            return;
        }
        PopupWindow popupWindow = epgFragment.activePopup;
        // Focus moves are ignored while a popup is showing, when there is no newly focused view,
        // or when the new view is still inside the container.
        if ((popupWindow == null || !popupWindow.isShowing()) && view2 != null) {
            if (EpgFragment.isDescendantOf(view2, epgFragment.getContainer())) {
                return;
            }
            // Posting runs the runnable on a later pass of the main loop, after this focus
            // callback has returned.
            this.anchorView.post(new EpgStateRunnable(epgFragment, reorderState, 20));
        }
    }
}
