/*
 * Moves keyboard or remote focus inside an AlertDialog when run, with the target picked by the
 * mode given at construction. Modes 0, 1 and 3 select the first row of the dialog's list and focus
 * that list. Modes 2 and 4, and any other value, focus the dialog's negative button instead. Each
 * target is null-checked, so a dialog without a list or without a negative button is left
 * unchanged.
 */
package app.epg3;

import android.view.View;
import android.widget.ListView;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.text.Regex;

public final class DialogFocusRunnable implements Runnable {
    public final int mode;
    public final androidx.appcompat.app.AlertDialog dialog;

    public DialogFocusRunnable(androidx.appcompat.app.AlertDialog alertDialog2, int focusMode) {
        this.mode = focusMode;
        this.dialog = alertDialog2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int selectedMode = this.mode;
        androidx.appcompat.app.AlertDialog alertDialog2 = this.dialog;
        switch (selectedMode) {
            case 0:
                Regex regex = EpgFragment.REGEX;
                // getListView is null for a dialog built without list items, so both the selection
                // and the focus request are skipped then.
                ListView listView = alertDialog2.getListView();
                if (listView != null) {
                    listView.setSelection(0);
                }
                // The same list reference is focused after its selection is set, so focus lands on
                // row 0 and not on whatever row was last selected.
                View view = listView;
                if (view != null) {
                    view.requestFocus();
                }
                break;
            case 1:
                Regex regex2 = EpgFragment.REGEX;
                ListView listView2 = alertDialog2.getListView();
                if (listView2 != null) {
                    listView2.setSelection(0);
                }
                View view2 = listView2;
                if (view2 != null) {
                    view2.requestFocus();
                }
                break;
            case 2:
                Regex regex3 = EpgFragment.REGEX;
                // -2 is DialogInterface.BUTTON_NEGATIVE, and getButton returns null when no
                // negative button was set or the dialog's views do not exist yet.
                View button = alertDialog2.getButton(-2);
                if (button != null) {
                    button.requestFocus();
                }
                break;
            case 3:
                Regex regex4 = EpgFragment.REGEX;
                ListView listView3 = alertDialog2.getListView();
                if (listView3 != null) {
                    listView3.setSelection(0);
                }
                View view3 = listView3;
                if (view3 != null) {
                    view3.requestFocus();
                }
                break;
            case 4:
                Regex regex5 = EpgFragment.REGEX;
                View button2 = alertDialog2.getButton(-2);
                if (button2 != null) {
                    button2.requestFocus();
                }
                break;
            // Unknown modes fall back to focusing the negative button, as modes 2 and 4 do.
            default:
                View button3 = alertDialog2.getButton(-2);
                if (button3 != null) {
                    button3.requestFocus();
                }
                break;
        }
    }
}
