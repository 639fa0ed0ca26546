/*
 * Runs when a dialog is shown and wires its controls, with the behaviour chosen by whichever
 * constructor built the listener. The ContentMoreInfoActivity form makes the dialog's list
 * focusable and sends item clicks to a MoreInfoItemClickListener that gets the item id, the items,
 * the dispatcher and the dialog. The FilmsActivity form swaps the positive button's click handler
 * for a DialogConfirmClickListener and focuses the text field. The data and extra fields hold
 * different types in each mode and are cast back in onShow.
 */
package app.epg3;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;


import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.ContentMoreInfoActivity;
import com.albevo.wave_iptv.FilmsActivity;

import java.util.List;


public final class DialogShowListener2 implements DialogInterface.OnShowListener {
    /**
     * Set by the constructor: 1 for the FilmsActivity form, 0 for the ContentMoreInfoActivity
     * form; onShow casts activity, data and extra to match.
     */
    public final int mode;
    public final BaseActivity activity;
    public final long itemId;
    public final Object data;
    public final Object extra;

    /**
     * data receives the EditText and extra the name; both are cast back in the default branch of
     * onShow.
     */
    public DialogShowListener2(FilmsActivity filmsActivity, EditText editText, String name, long itemId) {
        this.mode = 1;
        this.activity = filmsActivity;
        this.data = editText;
        this.extra = name;
        this.itemId = itemId;
    }

    /**
     * data receives the item list and extra the dispatcher; both are cast back in mode 0.
     */
    public DialogShowListener2(ContentMoreInfoActivity contentMoreInfoActivity, long itemId, List items, CallbackDispatcher callbackDispatcher) {
        this.mode = 0;
        this.activity = contentMoreInfoActivity;
        this.itemId = itemId;
        this.data = items;
        this.extra = callbackDispatcher;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        switch (this.mode) {
            case 0: {
                ContentMoreInfoActivity moreInfoActivity = (ContentMoreInfoActivity) this.activity;
                List items = (List) this.data;
                CallbackDispatcher callbackDispatcher = (CallbackDispatcher) this.extra;
                // Make the dialog's list navigable with the D-pad
                if (dialogInterface instanceof androidx.appcompat.app.AlertDialog) {
                    // Only the androidx AlertDialog is handled; any other dialog class leaves the
                    // list untouched.
                    androidx.appcompat.app.AlertDialog alertDialog = (androidx.appcompat.app.AlertDialog) dialogInterface;
                    android.widget.ListView listView = alertDialog.getListView();
                    if (listView != null) {
                        listView.setItemsCanFocus(true);
                        listView.setFocusable(true);
                        listView.setFocusableInTouchMode(true);
                        listView.setOnItemClickListener(new MoreInfoItemClickListener(moreInfoActivity, this.itemId, items, callbackDispatcher, alertDialog));
                        // Focus is moved to the list so D-pad input starts there instead of on the
                        // buttons.
                        listView.requestFocus();
                    }
                }
                break;
            }
            default: {
                FilmsActivity filmsActivity = (FilmsActivity) this.activity;
                EditText editText = (EditText) this.data;
                String name = (String) this.extra;
                // This branch casts to the platform android.app.AlertDialog, unlike mode 0, which
                // checks for the androidx class, so another dialog type throws ClassCastException
                // here.
                AlertDialog dialog = (AlertDialog) dialogInterface;
                // Replace the positive button's handler so the dialog is not closed automatically
                View button = dialog.getButton(-1);
                // The -1 passed to getButton above is DialogInterface.BUTTON_POSITIVE; the
                // replacement listener gets the dialog, field, name, item id and kind 1.
                if (button != null) {
                    button.setOnClickListener(new DialogConfirmClickListener(filmsActivity, dialog, editText, name, this.itemId, 1));
                }
                // The constructor does not check the field, so it may be null; focus is then left
                // where the dialog put it.
                if (editText != null) {
                    editText.requestFocus();
                }
                break;
            }
        }
    }
}
