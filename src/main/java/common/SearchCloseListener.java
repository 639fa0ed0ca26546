package common;

import android.widget.EditText;

import androidx.appcompat.widget.SearchView;

import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity;

/**
 * Close listener of the custom group screen's search view (kind 24). Closing the search hides the
 * keyboard and clears the text field's focus; the view stays expanded, as the screen keeps it
 * (iconified by default is off), so the default collapse is consumed.
 */
public final class SearchCloseListener implements SearchView.OnCloseListener {
    public final EditText searchText;
    public final CustomGroupManagementActivity activity;
    public final int kind;

    public SearchCloseListener(EditText searchText, CustomGroupManagementActivity activity, int kind) {
        this.searchText = searchText;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final boolean onClose() {
        if (this.kind != 24) {
            // kinds nothing builds
            return false;
        }
        this.activity.hideKeyboard(true, false, this.searchText);
        return true;
    }
}
