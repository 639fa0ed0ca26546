/*
 * One-shot pre-draw hook that, just before a dialog's list draws, focuses the row at a chosen
 * adapter position and makes the list opaque again.
 */
package app.epg3;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;


public final class ListFocusOnDraw implements ViewTreeObserver.OnPreDrawListener {
    public final ListView list;
    public final AlertDialog dialog;
    public final int position;

    @Override
    public final boolean onPreDraw() {
        ListView listView = this.list;
        ViewTreeObserver viewTreeObserver = listView.getViewTreeObserver();
        // Removing the listener through a dead observer would throw IllegalStateException, so the
        // listener detaches only while the observer is alive.
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.removeOnPreDrawListener(this);
        }
        // If the dialog has already closed, the list is only made visible and no focus is
        // requested.
        if (!this.dialog.isShowing()) {
            listView.setAlpha(1.0f);
            return true;
        }
        // Converts the adapter position to a child index: position 12 with first visible 8 gives
        // child 4. An off-screen row gives null, and the list itself then takes focus.
        View childAt = listView.getChildAt(this.position - listView.getFirstVisiblePosition());
        if (childAt != null) {
            childAt.requestFocus();
        } else {
            listView.requestFocus();
        }
        listView.setAlpha(1.0f);
        // Returning true lets the current frame draw.
        return true;
    }

    public ListFocusOnDraw(android.widget.ListView recycleListView, AlertDialog alertDialog2, int i) {
        this.list = recycleListView;
        this.dialog = alertDialog2;
        this.position = i;
    }
}
