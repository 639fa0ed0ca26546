/*
 * Runnable that acts on a ListView at a given position, where kind selects a recenter, a
 * select-and-focus or a styling pass. Each branch reads the list's state when it runs, not when it
 * is constructed.
 */
package app.ui2;

import android.view.View;
import android.widget.ListView;

import com.albevo.wave_iptv.VideoPlayerActivity;

import app.playback.DialogStyler;

import java.util.concurrent.ExecutorService;

public final class ListFocusTask implements Runnable {
    public final int kind;
    public final int position;
    public final ListView list;

    public ListFocusTask(ListView list, int position, int kind) {
        this.kind = kind;
        this.list = list;
        this.position = position;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.position;
        ListView listView = this.list;
        switch (this.kind) {
            case 0:
                // Recenters only when the list is visible, still focused on the same position and
                // able to scroll. For a 600 px inner height and a 100 px row, the row's top goes
                // to 250, which centres it.
                if (listView.isShown() && listView.hasFocus() && listView.getSelectedItemPosition() == i && (listView.canScrollVertically(-1) || listView.canScrollVertically(1))) {
                    View childAt = listView.getChildAt(i - listView.getFirstVisiblePosition());
                    int height = (listView.getHeight() - listView.getPaddingTop()) - listView.getPaddingBottom();
                    if (childAt != null && childAt.getHeight() > 0 && height > childAt.getHeight()) {
                        listView.smoothScrollToPositionFromTop(i, Math.max(0, (height - childAt.getHeight()) / 2));
                    }
                }
                break;
            case 1:
                ExecutorService executorService = VideoPlayerActivity.EXECUTOR;
                // Falls back to focusing the list itself when the selected row has no view.
                listView.setSelection(i);
                View selectedView = listView.getSelectedView();
                if (selectedView != null) {
                    selectedView.requestFocus();
                } else {
                    listView.requestFocus();
                }
                break;
            case 2:
                // Kind 2 and any other kind pass the list and position through the same three
                // DialogStyler calls, in the same order.
                DialogStyler.styleListRows(listView, i);
                DialogStyler.fitListHeight(listView);
                DialogStyler.capListHeight(listView);
                break;
            default:
                DialogStyler.styleListRows(listView, i);
                DialogStyler.fitListHeight(listView);
                DialogStyler.capListHeight(listView);
                break;
        }
    }
}
