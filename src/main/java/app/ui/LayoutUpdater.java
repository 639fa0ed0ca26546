/*
 * Carries out one of three deferred updates on a MyWaveSyncController, which holds all the state
 * it reads and writes. Mode 0 refreshes the status. Mode 1 recomputes the horizontal offset of the
 * tabs in the top bar. Any other mode starts the rotation, refreshes the status and schedules
 * another update while the sync button is visible to the user.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

public final class LayoutUpdater implements Runnable {
    public final int mode;
    public final MyWaveSyncController holder;

    public LayoutUpdater(MyWaveSyncController myWaveSyncController, int mode) {
        this.mode = mode;
        this.holder = myWaveSyncController;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int mode = this.mode;
        MyWaveSyncController myWaveSyncController = this.holder;
        switch (mode) {
            case 0:
                myWaveSyncController.updateStatus();
                return;
            case 1:
                // Cleared before any early exit, so the pending flag is reset even when no layout
                // work follows.
                myWaveSyncController.updatePending = false;
                View view = myWaveSyncController.jaldaVik;
                View libraryButton = myWaveSyncController.mdbLibraryButton;
                View searchButton = myWaveSyncController.searchButton;
                View topBar = myWaveSyncController.topBar;
                View syncButton = myWaveSyncController.syncButton;
                View tabsView = myWaveSyncController.tabsView;
                // Nothing changes while the controller is closed or disabled, or while its sync
                // button is detached. When the status is shown the offset is reset to 0, and the
                // layout is only measured once all three views have a nonzero width.
                if (!myWaveSyncController.closed && myWaveSyncController.enabled && syncButton.isAttachedToWindow()) {
                    if (!myWaveSyncController.statusHidden) {
                        myWaveSyncController.setTabsOffset(0);
                    } else if (topBar.getWidth() > 0 && tabsView.getWidth() > 0 && syncButton.getWidth() > 0) {
                        boolean rtl = topBar.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
                        // Distance of the sync button from the start edge of the top bar
                        float left = rtl ? topBar.getWidth() - syncButton.getRight() : syncButton.getLeft();
                        // Visibility 0 is VISIBLE. The library button is preferred, then jaldaVik,
                        // and otherwise tabsView itself, which makes the overflow 0.
                        if (libraryButton.getVisibility() == 0) {
                            view = libraryButton;
                        } else if (view.getVisibility() != 0) {
                            view = tabsView;
                        }
                        float overflow = Math.max(0.0f, (rtl ? (float) (topBar.getWidth() - view.getLeft()) : view.getRight()) - (rtl ? topBar.getWidth() - tabsView.getLeft() : tabsView.getRight()));
                        float paddingStart = topBar.getPaddingStart();
                        float tabsStart = (left - myWaveSyncController.tabsBaseMargin - paddingStart - tabsView.getWidth()) / 2.0f + paddingStart;
                        int marginEnd;
                        if (searchButton.getVisibility() == 0) {
                            marginEnd = ((ViewGroup.MarginLayoutParams) searchButton.getLayoutParams()).getMarginEnd() + searchButton.getWidth();
                        } else {
                            marginEnd = 0;
                        }
                        // Example: left 400, margin 20, padding 20 and tabs width 200 give
                        // tabsStart 100. With overflow 120 and gap 16, needed is 36 and minOffset
                        // is 72. With no search button, maxOffset is 160, so the offset set is
                        // min(72, 160) = 72.
                        float needed = tabsView.getWidth() + tabsStart + overflow + myWaveSyncController.navColumnGap - left;
                        int minOffset = Math.max(0, (int) Math.ceil(needed * 2.0f));
                        int maxOffset = (int) Math.floor((tabsStart - paddingStart - marginEnd) * 2.0f);
                        // The upper bound wins when it is smaller, and a negative upper bound is
                        // raised to 0, so the offset is never negative.
                        myWaveSyncController.setTabsOffset(Math.min(minOffset, Math.max(0, maxOffset)));
                    }
                }
                return;
            default:
                myWaveSyncController.startRotation();
                myWaveSyncController.updateStatus();
                if (myWaveSyncController.syncButton.isVisibleToUser()) {
                    myWaveSyncController.scheduleUpdate();
                    return;
                }
                return;
        }
    }
}
