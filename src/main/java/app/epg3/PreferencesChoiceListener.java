/*
 * Saves a choice from a single-choice preferences dialog, where which is the chosen row and values
 * maps rows to stored strings. The action picks the setting: 0 is time format, 1 EPG action button
 * visibility, 2 startup screen, 3 date format, and any other value the default search filter.
 * Actions 0 and 3 save at once and also copy the value into the IPTVPrefs file. The others first
 * go through runGuardedAction and save only if it returns true. Each path then refreshes the
 * summary TextView, and the two constructors differ only in parameter order.
 */
package app.epg3;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.Context;
import android.widget.TextView;

import com.albevo.wave_iptv.PreferencesFragment;

import app.core.AppUtils;
import androidx.appcompat.app.AlertDialog;

public final class PreferencesChoiceListener implements DialogInterface.OnClickListener {
    public final PreferencesFragment fragment;
    public final TextView view;
    public final int action;
    public final SharedPreferences preferences;
    public final String[] values;

    public PreferencesChoiceListener(PreferencesFragment preferencesFragment, TextView textView, SharedPreferences sharedPreferences, String[] strArr, int i) {
        this.action = i;
        this.fragment = preferencesFragment;
        this.view = textView;
        this.preferences = sharedPreferences;
        this.values = strArr;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            case 0:
                // which must be a valid index into values; a negative or too-large row throws
                // ArrayIndexOutOfBoundsException.
                String str = this.values[i];
                android.content.SharedPreferences.Editor edit = this.preferences.edit();
                edit.putString("time_format_preference", str);
                edit.apply();
                PreferencesFragment preferencesFragment = this.fragment;
                android.content.Context context_requireContext = preferencesFragment.requireContext();
                if (context_requireContext != null) {
                    android.content.SharedPreferences.Editor edit2 = context_requireContext.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit();
                    // The same key is written to both the given preferences and IPTVPrefs, so
                    // readers of either file see the new format.
                    edit2.putString("time_format_preference", str);
                    edit2.apply();
                }
                // The label is read back through AppUtils instead of being built from str, so it
                // shows what the stored setting resolves to.
                String timeFormatLabel = AppUtils.getTimeFormatLabel(preferencesFragment.requireContext());
                TextView textView = this.view;
                textView.setText(timeFormatLabel);
                return;
            case 1:
                android.content.SharedPreferences sharedPreferences = this.preferences;
                android.widget.TextView textView2 = this.view;
                PreferencesFragment preferencesFragment2 = this.fragment;
                // The choice is saved only when runGuardedAction returns true. Otherwise nothing is
                // written and the dialog is not dismissed here.
                if (preferencesFragment2.runGuardedAction(dialogInterface, new PrefsTextUpdater(1, sharedPreferences, textView2, preferencesFragment2))) {
                    String str2 = this.values[i];
                    android.content.SharedPreferences.Editor edit3 = sharedPreferences.edit();
                    edit3.putString("epg_action_buttons_visibility", str2);
                    edit3.apply();
                    com.albevo.wave_iptv.PreferencesFragment.setEpgActionButtonsModeText(textView2, str2);
                    // Among the actions here, only this one closes the dialog itself after saving.
                    dialogInterface.dismiss();
                    return;
                }
                return;
            case 2:
                android.content.SharedPreferences sharedPreferences2 = this.preferences;
                android.widget.TextView textView3 = this.view;
                PreferencesFragment preferencesFragment3 = this.fragment;
                // Guarded like action 1, but the dialog stays open after the save.
                if (preferencesFragment3.runGuardedAction(dialogInterface, new PreferenceSummaryUpdater(0, sharedPreferences2, textView3, preferencesFragment3))) {
                    String str3 = this.values[i];
                    android.content.SharedPreferences.Editor edit4 = sharedPreferences2.edit();
                    edit4.putString("startup_screen", str3);
                    edit4.apply();
                    ((AlertDialog) dialogInterface).getListView().setItemChecked(i, true);
                    textView3.setText(preferencesFragment3.getStartupScreenLabel(str3));
                    return;
                }
                return;
            case 3:
                String str4 = this.values[i];
                android.content.SharedPreferences.Editor edit5 = this.preferences.edit();
                edit5.putString("date_format_preference", str4);
                edit5.apply();
                PreferencesFragment preferencesFragment4 = this.fragment;
                android.content.Context context_requireContext2 = preferencesFragment4.requireContext();
                if (context_requireContext2 != null) {
                    android.content.SharedPreferences.Editor edit6 = context_requireContext2.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit();
                    // Only 'dmy', 'mdy' and 'ymd' are copied as given. Any other value, e.g.
                    // 'iso', is written to IPTVPrefs as 'system', while the first file keeps the
                    // raw value.
                    edit6.putString("date_format_preference", ("dmy".equals(str4) || "mdy".equals(str4) || "ymd".equals(str4)) ? str4 : "system");
                    edit6.apply();
                }
                String dateFormatLabel = AppUtils.getDateFormatLabel(preferencesFragment4.requireContext());
                this.view.setText(dateFormatLabel);
                return;
            default:
                android.content.SharedPreferences sharedPreferences3 = this.preferences;
                android.widget.TextView textView4 = this.view;
                PreferencesFragment preferencesFragment5 = this.fragment;
                // Guarded like the others; after saving, this action neither closes the dialog nor
                // changes its checked row.
                if (preferencesFragment5.runGuardedAction(dialogInterface, new PreferenceSummaryUpdater(3, sharedPreferences3, textView4, preferencesFragment5))) {
                    String str5 = this.values[i];
                    sharedPreferences3.edit().putString("default_search_filter", str5).apply();
                    textView4.setText(preferencesFragment5.getSearchFilterLabel(str5));
                    return;
                }
                return;
        }
    }

    public PreferencesChoiceListener(PreferencesFragment preferencesFragment, String[] strArr, SharedPreferences sharedPreferences, TextView textView, int i) {
        this.action = i;
        this.fragment = preferencesFragment;
        this.values = strArr;
        this.preferences = sharedPreferences;
        this.view = textView;
    }
}
