/*
 * Dialog show handler that sets up list selection and keyboard focus once a dialog appears,
 * choosing its steps by kind. Kinds 0 and 1 act on an AlertDialog's list: they wire selection and
 * focus listeners and post a task that receives the target position, so it runs after the current
 * message. The remaining kind focuses a view looked up by id inside a container. The two-argument
 * constructor always builds that last kind.
 */
package app.sports;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;


import com.albevo.wavetvplayer.R;

import app.callbacks.DelayedFocusTask;
import app.callbacks.PostedTask;
import androidx.appcompat.app.AlertDialog;
import app.ui.SwitchingFocusListener;
import ui.DialogUtils;
import app.ui2.ItemSelectedListener;

/**
 * kind 0 expects a SportsFilterAdapter target (null allowed) on an AlertDialog. kind 1 expects the
 * AlertDialog itself. Any other kind expects a container View, where position is a view id.
 */
public final class ShowFocusListener implements DialogInterface.OnShowListener {
    public final Object target;
    public final int position;
    public final int kind;

    public ShowFocusListener(int lastCheckedPosition, View view) {
        this.kind = 2;
        this.position = lastCheckedPosition;
        this.target = view;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        int focusPosition;

        switch (kind) {
            case 0:
                SportsFilterAdapter offset = (SportsFilterAdapter) this.target;
                AlertDialog dialog = (AlertDialog) dialogInterface;

                if (offset != null) {
                    android.widget.ListView listView = dialog.getListView();
                    AdapterView.OnItemSelectedListener baseListener = listView.getOnItemSelectedListener();
                    // The list's existing selection listener is wrapped rather than replaced: it
                    // is handed to the wrapper together with the adapter and the list.
                    listView.setOnItemSelectedListener(new SelectionListenerWrapper(baseListener, offset, listView));
                    listView.setOnFocusChangeListener(new SwitchingFocusListener(offset, listView, 3));
                }

                DialogUtils.prepareDialogViews(dialog);

                // A negative position, such as -1 for no checked item, becomes 0, so the first row
                // gets focus.
                focusPosition = Math.max(this.position, 0);

                // Focus moves only while the dialog is showing. The posted DelayedFocusTask gets
                // the dialog, list and position for work after the current message.
                if (dialog.isShowing()) {
                    android.widget.ListView listView = dialog.getListView();
                    if (listView != null) {
                        listView.requestFocus();
                        listView.setSelection(focusPosition);
                        listView.post(new DelayedFocusTask(dialog, listView, focusPosition, 0, 4));
                    }
                }

                break;
            case 1:
                AlertDialog dialog2 = (AlertDialog) this.target;
                Object listObj = dialog2.getListView();
                if (listObj != null) {
                    android.widget.ListView list = (android.widget.ListView) listObj;
                    list.setOnItemSelectedListener(new ItemSelectedListener(list, 0));
                    // -2 is DialogInterface.BUTTON_NEGATIVE. Moving down from the list goes to
                    // that button, and moving up from the button returns to the list.
                    View negativeBtn = dialog2.getButton(-2);
                    list.setNextFocusDownId(negativeBtn.getId());
                    negativeBtn.setNextFocusUpId(list.getId());
                    list.post(new PostedTask(dialog2, list, this.position, 12));
                } else {
                    // A dialog with no list gives focus to its negative button instead.
                    View negativeBtn2 = dialog2.getButton(-2);
                    negativeBtn2.requestFocus();
                }
                break;

            default:
                focusPosition = this.position;
                View container = (View) this.target;
                View target;
                // Here position holds a view id. -1 means none was given, so the auto-play setting
                // container is focused instead. A null lookup leaves focus where it was.
                if (focusPosition != -1) {
                    target = container.findViewById(focusPosition);
                } else {
                    target = container.findViewById(R.id.container_auto_play_last_channel_on_guide_entry);
                }
                if (target != null) {
                    target.requestFocus();
                }
                break;
        }
    }

    public ShowFocusListener(Object target, int position, int kind) {
        this.kind = kind;
        this.target = target;
        this.position = position;
    }
}
