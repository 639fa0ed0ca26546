package app.epg3;

import android.view.View;
import android.widget.ListView;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.ranges.RangesKt;
import kotlin.text.Regex;

/**
 * Selects a row in the dialog's list and moves focus to it. Both modes run the same steps.
 */
public final class ListSelectionRunnable2 implements Runnable {
    public final int mode;
    public final androidx.appcompat.app.AlertDialog holder;
    public final int position;

    public ListSelectionRunnable2(androidx.appcompat.app.AlertDialog dialog, int i, int i2) {
        this.mode = i2;
        this.holder = dialog;
        this.position = i;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                int i = this.position;
                Regex regex = EpgFragment.REGEX;
                androidx.appcompat.app.AlertDialog d = this.holder;
                ListView listView = d.getListView();
                if (listView != null) {
                    // A negative position is clamped, so -1 selects row 0.
                    listView.setSelection(RangesKt.coerceAtLeast(i, 0));
                }
                View view = listView;
                if (view != null) {
                    view.requestFocus();
                    return;
                }
                return;
            default:
                int i2 = this.position;
                Regex regex2 = EpgFragment.REGEX;
                androidx.appcompat.app.AlertDialog d2 = this.holder;
                ListView listView2 = d2.getListView();
                if (listView2 != null) {
                    listView2.setSelection(RangesKt.coerceAtLeast(i2, 0));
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
