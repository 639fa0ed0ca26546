/*
 * Dialog click handler for two numeric list preferences in PreferencesFragment, where which
 * indexes the values array. Mode 0 stores the EPG list card size, and other modes store the
 * watched-movie threshold. Both first pass a PreferencesUpdater2 to runGuardedAction. Only when
 * that returns true is the value saved, the text view updated and the dialog dismissed.
 */
package app.epg3;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.Context;
import android.widget.TextView;

import com.albevo.wave_iptv.PreferencesFragment;
import app.core.StringUtils;

public final class PreferenceOptionClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final PreferencesFragment fragment;
    public final TextView view;
    public final int[] values;


    public PreferenceOptionClickListener(PreferencesFragment preferencesFragment, TextView textView, int[] values, int mode) {
        this.mode = mode;
        this.fragment = preferencesFragment;
        this.view = textView;
        this.values = values;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int mode = this.mode;
        PreferencesFragment preferencesFragment = this.fragment;
        TextView textView = this.view;
        switch (mode) {
            case 0:
                // When runGuardedAction returns false, nothing is saved and this listener does not
                // dismiss the dialog.
                if (preferencesFragment.runGuardedAction(dialogInterface, new PreferencesUpdater2(preferencesFragment, textView, 1))) {
                    int[] sizes = this.values;
                    // which must be a valid index into values, or ArrayIndexOutOfBoundsException
                    // is thrown.
                    int cardSize = sizes[which];
                    // The size is stored as the string from cardSizeValue, and apply() writes it
                    // asynchronously.
                    preferencesFragment.requireContext().getApplicationContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putString("epg_list_card_size", StringUtils.cardSizeValue(cardSize)).apply();
                    PreferencesFragment.setFormattedValueText(textView, cardSize);
                    dialogInterface.dismiss();
                    return;
                }
                return;
            default:
                if (preferencesFragment.runGuardedAction(dialogInterface, new PreferencesUpdater2(preferencesFragment, textView, 3))) {
                    int selected = this.values[which];
                    SharedPreferences.Editor edit = app.core.StringUtils.getPreferences(preferencesFragment.requireContext()).edit();
                    int[] thresholds = app.core.StringUtils.watchedThresholds;
                    // Falls back to 98 when the chosen value is not one of the known thresholds
                    int threshold = 98;
                    int index = 0;
                    // Linear search of the first four watchedThresholds entries, so the array
                    // needs at least four. A match is stored as is; otherwise 98 is kept. For
                    // example, 90 found among them stores 90, while 75 not found stores 98.
                    while (true) {
                        if (index < 4) {
                            int candidate = thresholds[index];
                            if (candidate == selected) {
                                threshold = candidate;
                                break;
                            }
                            index++;
                        } else {
                            break;
                        }
                    }
                    edit.putInt("watched_movies_threshold_percent", threshold).apply();
                    // The label shows the chosen value even when 98 was stored instead.
                    textView.setText(PreferencesFragment.formatPercent(selected));
                    dialogInterface.dismiss();
                    return;
                }
                return;
        }
    }
}
