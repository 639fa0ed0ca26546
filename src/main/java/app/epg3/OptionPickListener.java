/*
 * Click listener for single-choice preference dialogs in PreferencesFragment, where which indexes
 * into choices to get the stored value. Kind 0 saves the reminder lead time in minutes, shows it
 * through the minutes plural and dismisses the dialog. Kind 1 and any other kind first ask the
 * fragment's runGuardedAction, and only on true save the history or favorites count limit and show
 * it as a plain number.
 */
package app.epg3;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.widget.TextView;

import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wavetvplayer.R;

public final class OptionPickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final PreferencesFragment fragment;
    public final TextView valueView;
    public final SharedPreferences prefs;
    /**
     * Indexed by the dialog's which, so it must have an entry per listed item; an index past its
     * end throws.
     */
    public final int[] choices;

    /**
     * This four-argument constructor always sets kind 0; the five-argument form takes the kind
     * explicitly.
     */
    public OptionPickListener(PreferencesFragment preferencesFragment, int[] choices, SharedPreferences sharedPreferences, TextView textView) {
        this.kind = 0;
        this.fragment = preferencesFragment;
        this.choices = choices;
        this.prefs = sharedPreferences;
        this.valueView = textView;
    }

    public OptionPickListener(PreferencesFragment preferencesFragment, TextView textView, SharedPreferences sharedPreferences, int[] choices, int kind) {
        this.kind = kind;
        this.fragment = preferencesFragment;
        this.valueView = textView;
        this.prefs = sharedPreferences;
        this.choices = choices;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                Object[] formatArgs = new Object[1];
                // For example, choices {5, 10, 15} with which 1 stores 10.
                int minutes = this.choices[which];
                this.prefs.edit().putInt("reminder_lead_time_minutes", minutes).apply();
                Resources resources = this.fragment.getResources();
                formatArgs[0] = minutes;
                // minutes both selects the plural form and fills the format argument.
                String quantityString = resources.getQuantityString(R.plurals.minutes, minutes, formatArgs);
                this.valueView.setText(quantityString);
                // Only this branch dismisses the dialog itself; the guarded branches leave the
                // dialog to runGuardedAction and its caller.
                dialog.dismiss();
                return;
            }
            case 1: {
                TextView valueView = this.valueView;
                SharedPreferences prefs = this.prefs;
                // When runGuardedAction returns false, nothing is saved or shown here; the
                // action is handed to the fragment.
                PrefsTextUpdater action = new PrefsTextUpdater(valueView, prefs, 0);
                // The fragment decides whether the new limit may be applied
                if (this.fragment.runGuardedAction(dialog, action)) {
                    int limit = this.choices[which];
                    prefs.edit().putInt("history_max_count", limit).apply();
                    valueView.setText(String.valueOf(limit));
                }
                return;
            }
            default: {
                TextView valueView = this.valueView;
                SharedPreferences prefs = this.prefs;
                // Same flow as the history branch, but the fallback action is PrefsTextUpdater
                // kind 2 and the key is favorites_max_count.
                PrefsTextUpdater action = new PrefsTextUpdater(valueView, prefs, 2);
                if (this.fragment.runGuardedAction(dialog, action)) {
                    int limit = this.choices[which];
                    prefs.edit().putInt("favorites_max_count", limit).apply();
                    valueView.setText(String.valueOf(limit));
                }
                return;
            }
        }
    }
}
