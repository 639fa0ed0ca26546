package app.playback;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Helpers of the player's info bar (EpgFragment.infoBarHelper; EpgCallbacks' info-bar branch).
 * Only the members whose views exist are here: the binding-based reset/updateVisibility/show need
 * an InfoBarBinding, which the tree does not have.
 */
public final class InfoBarHelper {

    /** Shows text in view; a null text clears it. Nothing happens without a view. */
    public static void setText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text != null ? text : "");
        }
    }

    /** Shows or hides a list (gone when hidden, so it takes no space). */
    public static void setListVisible(View list, boolean visible) {
        if (list != null) {
            list.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Focus goes to the list when it is shown and has rows, else to the bar's root. */
    public static void focusList(View root, RecyclerView list) {
        if (list != null && list.getVisibility() == View.VISIBLE && list.getChildCount() > 0 && list.requestFocus()) {
            return;
        }
        if (root != null) {
            root.requestFocus();
        }
    }
}
