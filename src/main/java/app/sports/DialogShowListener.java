/*
 * Show listener that puts a list dialog's focus or checked state on item i, picked by t. The
 * one-argument constructor always uses mode 0, which prepares the dialog views, focuses the list
 * and selects i. Mode 1 checks and selects i while the list is transparent and leaves the rest to
 * a pre-draw ListFocusOnDraw. Other modes clamp i into the list and post a ListFocusTask.
 */
package app.sports;

import android.content.DialogInterface;
import android.view.ViewTreeObserver;


import app.epg3.ListFocusOnDraw;
import ui.DialogUtils;
import app.ui2.ListFocusTask;

import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.concurrent.ExecutorService;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final int t;
    public final int i;

    public DialogShowListener(int i) { this.t=0; this.i=i; }

    @Override public void onShow(DialogInterface dialog) {
        switch (t) {
            case 0: {
                androidx.appcompat.app.AlertDialog dlg = (androidx.appcompat.app.AlertDialog)dialog; DialogUtils.prepareDialogViews(dlg);
                android.widget.ListView dialogList = dlg.getListView();
                dialogList.requestFocus(); dialogList.setSelection(i); return;
            }
            case 1: {
                androidx.appcompat.app.AlertDialog alertDialog = (androidx.appcompat.app.AlertDialog)dialog;
                // A negative i leaves the list untouched in this mode.
                if (i>=0) {
                    android.widget.ListView listView = alertDialog.getListView();
                    if (listView!=null) {
                        listView.setAlpha(0f); listView.setItemChecked(i, true);
                        listView.setSelection(i);
                        ViewTreeObserver observer = listView.getViewTreeObserver();
                        // A dead observer will deliver no pre-draw callback, so the alpha is
                        // restored at once rather than leaving the list invisible.
                        if (!observer.isAlive()) listView.setAlpha(1f); else observer.addOnPreDrawListener(new ListFocusOnDraw(listView, alertDialog, i));
                    }
                }
                return;
            }
            default: {
                ExecutorService executorService = VideoPlayerActivity.backgroundExecutor;
                android.widget.ListView listView = ((androidx.appcompat.app.AlertDialog)dialog).getListView();
                if (listView==null) return;
                listView.setItemsCanFocus(true); listView.setFocusable(true); listView.setFocusableInTouchMode(true);
                int count = listView.getCount(); if (count<=0) { listView.requestFocus(); return; }
                // Clamps i into the list: with 5 items, 7 becomes 4 and -3 becomes 0.
                int position = Math.max(0, Math.min(i, count-1));
                listView.setSelection(position); listView.requestFocus(); listView.post(new ListFocusTask(listView, position, 1)); return;
            }
        }
    }

    public DialogShowListener(Object source, int i, int t) { this.t=t; this.i=i; }
}
