/*
 * Selects a row in an AlertDialog's list and then moves focus to the list; both mode branches do
 * exactly the same.
 */
package app.epg3;

import android.view.View;
import android.widget.ListView;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.ranges.RangesKt;
import kotlin.text.Regex;

public final class DialogListSelectionRunnable implements Runnable {
    public final int mode;
    public final androidx.appcompat.app.AlertDialog holder;
    /**
     * Row to select. Negative values are raised to 0 before use, so -1 selects the first row.
     */
    public final int position;

    public DialogListSelectionRunnable(androidx.appcompat.app.AlertDialog dialog, int selectedPosition, int runnableMode) {
        this.mode = runnableMode;
        this.holder = dialog;
        this.position = selectedPosition;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                int selection = this.position;
                Regex regex = EpgFragment.REGEX;
                androidx.appcompat.app.AlertDialog dialog = this.holder;
                // getListView() gives null for a dialog without a list, and then both steps are
                // skipped.
                ListView listView = dialog.getListView();
                if (listView != null) {
                    listView.setSelection(RangesKt.coerceAtLeast(selection, 0));
                }
                View view = listView;
                if (view != null) {
                    // Focus is requested after the selection is set, so key navigation starts from
                    // the chosen row.
                    view.requestFocus();
                    return;
                }
                return;
            default:
                int selection2 = this.position;
                Regex regex2 = EpgFragment.REGEX;
                androidx.appcompat.app.AlertDialog dialog2 = this.holder;
                ListView listView2 = dialog2.getListView();
                if (listView2 != null) {
                    listView2.setSelection(RangesKt.coerceAtLeast(selection2, 0));
                }
                View view2 = listView2;
                if (view2 != null) {
                    view2.requestFocus();
                    return;
                }
                return;
        }
    }
}
