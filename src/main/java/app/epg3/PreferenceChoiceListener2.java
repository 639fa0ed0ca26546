/*
 * Each mode follows the same sequence: read the dialog from slot 0 of the shared array, build a
 * mode-specific helper, and pass both to the fragment's runGuardedAction. Only when that returns
 * true is the choice written, the summary updated and the dialog dismissed.
 */
package app.epg3;

import android.content.SharedPreferences;
import android.widget.TextView;

import app.core.StringUtils;
import com.albevo.wave_iptv.PreferencesFragment;

/**
 * Applies a choice picked from a preferences dialog. Mode 0 saves the "vod" buffer profile, mode 1
 * the buffer preset, and any other mode writes "stream_delivery_format".
 */
public final class PreferenceChoiceListener2 implements ResultCallback {
    public final int mode;
    public final PreferencesFragment fragment;
    /**
     * A one-element array shared with the creator; slot 0 is read when handle runs, so a dialog
     * stored there after construction is still found.
     */
    public final androidx.appcompat.app.AlertDialog[] dialogHolder;
    public final TextView summaryView;
    public final SharedPreferences preferences;

    public PreferenceChoiceListener2(PreferencesFragment preferencesFragment, androidx.appcompat.app.AlertDialog[] alertDialogArr, TextView textView, SharedPreferences sharedPreferences, int i) {
        this.mode = i;
        this.fragment = preferencesFragment;
        this.dialogHolder = alertDialogArr;
        this.summaryView = textView;
        this.preferences = sharedPreferences;
    }

    @Override // app.epg3.ResultCallback
    public final void handle(PreferenceChoice preferenceChoice) {
        switch (this.mode) {
            case 0:
                androidx.appcompat.app.AlertDialog[] alertDialogArr = this.dialogHolder;
                androidx.appcompat.app.AlertDialog choiceDialog = alertDialogArr[0];
                PreferencesFragment preferencesFragment = this.fragment;
                // The helper uses code 3 and gets the same preferences and summary view; it goes
                // only to runGuardedAction.
                PrefsTextUpdater countPicker = new PrefsTextUpdater(3, this.preferences, this.summaryView, preferencesFragment);
                // Nothing is written unless runGuardedAction agrees. If it refuses, the dialog is
                // left open.
                if (preferencesFragment.runGuardedAction(choiceDialog, countPicker)) {
                    StringUtils.saveFormat(this.preferences, "vod", preferenceChoice.value);
                    // The summary is read back from preferences after the save, so it shows what
                    // readFormat returns for "vod" and not the raw picked value.
                    PreferencesFragment.setBufferSummary(this.summaryView, StringUtils.readFormat(this.preferences, "vod"));
                    androidx.appcompat.app.AlertDialog appDialog = alertDialogArr[0];
                    // Slot 0 may still be empty, so the dismiss is skipped on null.
                    if (appDialog != null) {
                        appDialog.dismiss();
                    }
                }
                break;
            case 1:
                String str2 = preferenceChoice.value;
                androidx.appcompat.app.AlertDialog[] alertDialogArr2 = this.dialogHolder;
                androidx.appcompat.app.AlertDialog choiceDialog2 = alertDialogArr2[0];
                PreferencesFragment preferencesFragment2 = this.fragment;
                PreferenceSummaryUpdater preferenceSummaryUpdater = new PreferenceSummaryUpdater(4, this.preferences, this.summaryView, preferencesFragment2);
                if (preferencesFragment2.runGuardedAction(choiceDialog2, preferenceSummaryUpdater)) {
                    // The preset is saved first, and the label is then built from the picked value
                    // directly.
                    PreferencesFragment.saveBufferPreset(this.preferences, str2);
                    preferencesFragment2.showBufferProfileLabel(this.summaryView, str2);
                    androidx.appcompat.app.AlertDialog appDialog2 = alertDialogArr2[0];
                    if (appDialog2 != null) {
                        appDialog2.dismiss();
                    }
                }
                break;
            default:
                String str3 = preferenceChoice.value;
                androidx.appcompat.app.AlertDialog[] alertDialogArr3 = this.dialogHolder;
                androidx.appcompat.app.AlertDialog choiceDialog3 = alertDialogArr3[0];
                PreferencesFragment preferencesFragment3 = this.fragment;
                PreferencesUpdater2 preferencesUpdater = new PreferencesUpdater2(preferencesFragment3, this.summaryView, 4);
                if (preferencesFragment3.runGuardedAction(choiceDialog3, preferencesUpdater)) {
                    // apply() writes to disk asynchronously, but the in-memory value is updated at
                    // once, so the label set next agrees with a read from preferences.
                    this.preferences.edit().putString("stream_delivery_format", str3).apply();
                    preferencesFragment3.setStreamFormatLabel(this.summaryView, str3);
                    androidx.appcompat.app.AlertDialog appDialog3 = alertDialogArr3[0];
                    if (appDialog3 != null) {
                        appDialog3.dismiss();
                    }
                }
                break;
        }
    }
}
