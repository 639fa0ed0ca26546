/*
 * Handles a pick in a choice dialog on the preferences screen, with i indexing the values array.
 * Kind 0 sets the UI font and other kinds set the text size. Each stores its choice by name in the
 * IPTVPrefs SharedPreferences, refreshes a summary and applies the value to the fragment's view
 * tree.
 */
package app.epg3;

import android.content.DialogInterface;
import android.content.Context;

import com.albevo.wave_iptv.PreferencesFragment;

import app.core.AppUtils;
import app.core.FontApplier;
import app.core.StringUtils;

public final class PreferenceChoiceListener4 implements DialogInterface.OnClickListener {
    public final int kind;
    /**
     * Values parallel to the dialog items; the clicked item index selects one.
     */
    public final int[] values;
    public final PreferencesFragment fragment;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                PreferencesFragment preferencesFragment = this.fragment;
                // Kind 0 proceeds only if runGuardedAction, given action 14, returns true;
                // otherwise nothing is stored.
                if (preferencesFragment.runGuardedAction(dialogInterface, new PreferencesAction(preferencesFragment, 14))) {
                    int i2 = this.values[i];
                    // apply() updates the preferences at once and writes them to disk in the
                    // background, so the click is not blocked.
                    preferencesFragment.requireContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putString("ui_text_font", StringUtils.fontName(i2)).apply();
                    preferencesFragment.refreshModeSummary();
                    android.view.View view = preferencesFragment.getView();
                    if (view != null) {
                        // With no view, the font is stored but not applied on screen.
                        FontApplier.applyFontRecursively(i2, view);
                        return;
                    }
                    return;
                }
                return;
            default:
                // Indices outside the array, including negative button codes such as -1 for the
                // positive button, are ignored.
                if (i < 0 || i >= this.values.length) {
                    return;
                }
                PreferencesFragment preferencesFragment2 = this.fragment;
                // requireContext throws if the fragment is detached, so nothing is written unless
                // the fragment is added.
                if (preferencesFragment2.isAdded()) {
                    int i3 = this.values[i];
                    preferencesFragment2.requireContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putString("ui_text_size", StringUtils.textSizeName(i3)).apply();
                    preferencesFragment2.refreshDensitySummary();
                    android.view.View view2 = preferencesFragment2.getView();
                    if (view2 != null) {
                        AppUtils.applyTextSize(i3, view2);
                    }
                    // refreshLayout runs even when there is no view to resize.
                    preferencesFragment2.refreshLayout();
                    return;
                }
                return;
        }
    }

    public PreferenceChoiceListener4(PreferencesFragment preferencesFragment, int[] iArr, int i) {
        this.kind = i;
        this.fragment = preferencesFragment;
        this.values = iArr;
    }
}
