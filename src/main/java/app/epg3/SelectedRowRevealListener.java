/*
 * Scrolls a preferences list dialog to its selected row as soon as the dialog is shown. The
 * adapter's findSelectedIndex() result is passed to PreferencesFragment.scrollAndReveal together
 * with the RecyclerView. All four kind branches do the same thing, so the kind value never changes
 * the result.
 */
package app.epg3;

import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.MixedRowAdapter;
import com.albevo.wave_iptv.PreferencesFragment;

public final class SelectedRowRevealListener implements DialogInterface.OnShowListener {
    public final int kind;
    public final RecyclerView view;
    public final MixedRowAdapter source;

    /**
     * The preferences fragment argument is not stored, since the reveal uses only the static
     * scrollAndReveal.
     */
    public SelectedRowRevealListener(PreferencesFragment preferencesFragment, RecyclerView recyclerView, MixedRowAdapter mixedRowAdapter, int i) {
        this.kind = i;
        this.view = recyclerView;
        this.source = mixedRowAdapter;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        int kind = this.kind;
        RecyclerView targetView = this.view;
        MixedRowAdapter sourceAdapter = source;
        switch (kind) {
            case 0: {
                // The selected index is read when the dialog appears, not when the listener is
                // built, so it reflects the adapter's current selection.
                int selectedIndex = sourceAdapter.findSelectedIndex();
                PreferencesFragment.scrollAndReveal(targetView, selectedIndex);
                break;
            }
            case 1: {
                int selectedIndex = sourceAdapter.findSelectedIndex();
                PreferencesFragment.scrollAndReveal(targetView, selectedIndex);
                break;
            }
            case 2: {
                int selectedIndex = sourceAdapter.findSelectedIndex();
                PreferencesFragment.scrollAndReveal(targetView, selectedIndex);
                break;
            }
            default: {
                int selectedIndex = sourceAdapter.findSelectedIndex();
                PreferencesFragment.scrollAndReveal(targetView, selectedIndex);
                break;
            }
        }
    }
}
