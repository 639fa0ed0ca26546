/*
 * Deferred focus step posted for SettingsSectionsPanel, with the step picked by mode: 0 retries
 * focus, 1 keeps the view visible, and any other mode scrolls a middle row so its centre sits at
 * 45% of the ScrollView's padded viewport. Because the task runs later, the default branch checks
 * the panel again before it touches any views.
 */
package app.settings.panel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;

public final class FocusScrollTask implements Runnable {
    public final int mode;
    public final SettingsSectionsPanel page;
    public final View view;
    public final int position;

    public FocusScrollTask(SettingsSectionsPanel page, View view, int position, int mode) {
        this.mode = mode;
        this.page = page;
        this.view = view;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.page.retryFocus(this.view, 0, this.position);
                return;
            case 1:
                this.page.keepFocusVisible(this.position, this.view);
                return;
            default:
                // A focused row in the middle of the list is scrolled towards 45% of the viewport;
                // the first and last two rows are handed to keepFocusVisible instead.
                if (page.released || position != page.focusRequestId || page.panelState != 2 || !view.hasFocus()) {
                    return;
                }
                SettingsSectionsPanel fragment = page;
                SettingsEntry selectedEntry = (SettingsEntry) fragment.sections.get(fragment.selectedIndex);
                ViewGroup rowContainer = selectedEntry.rowContainer;
                ArrayList<View> items = new ArrayList<>();
                SettingsSectionsPanel.collectFocusable(rowContainer, rowContainer, items);
                int rowIndex = items.indexOf(view);
                // With 5 focusable rows maxEdgeRow is 3, so indices 0, 1, 3 and 4 are edge rows
                // and only index 2 is centred; a view that is not in the list gives -1 and counts
                // as an edge row.
                int maxEdgeRow = Math.max(items.size() - 2, 0);
                boolean edgeRow = rowIndex < 2 || rowIndex >= maxEdgeRow;
                if (edgeRow) {
                    fragment.keepFocusVisible(position, view);
                    return;
                }
                ScrollView scroller = (ScrollView) fragment.rootView;
                int anchorViewportHeight = scroller.getHeight() - scroller.getPaddingTop() - scroller.getPaddingBottom();
                if (anchorViewportHeight <= 0 || view.getHeight() <= 0 || view.getHeight() >= anchorViewportHeight) {
                    return;
                }
                int[] anchorLocation = new int[2];
                int[] viewLocation = new int[2];
                scroller.getLocationOnScreen(anchorLocation);
                view.getLocationOnScreen(viewLocation);
                // Example: a scroller top at 100, top padding 20 and viewport 600 give a target of
                // 390; a 40 px view at 400 has its centre at 420, so delta is 30 and the list
                // scrolls down by 30.
                int desiredCenterY = anchorLocation[1] + scroller.getPaddingTop() + Math.round((float) anchorViewportHeight * 0.45f);
                int delta = viewLocation[1] + view.getHeight() / 2 - desiredCenterY;
                if (Math.abs(delta) <= 2) {
                    return;
                }
                scroller.smoothScrollBy(0, delta);
        }
    }
}
