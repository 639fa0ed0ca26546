/*
 * Handles a choice in one of four preference dialogs for PreferencesFragment: action picks the
 * setting, and which indexes the choices array. Action 0 saves the live guide autoplay mode and
 * action 1 the secondary choice. Actions 2 and 3 pass the index to a FocusAnimationTask that runs
 * behind runIfPermitted. The anchor view is rebound after a save so it shows the new value.
 */
package app.epg3;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import app.core.AppUtils;
import app.core.StringUtils;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wavetvplayer.R;

public final class PreferenceChoiceListener3 implements DialogInterface.OnClickListener {
    public final int action;
    public final View anchorView;
    public final int[] choices;
    public final PreferencesFragment fragment;

    public PreferenceChoiceListener3(PreferencesFragment fragment, int[] choices, View anchorView, int action) {
        this.action = action;
        this.fragment = fragment;
        this.choices = choices;
        this.anchorView = anchorView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0: {
                PreferencesFragment fragment = this.fragment;
                Context context = fragment.requireContext();
                // The value is saved before the anchor is rebound and the fragment notified, so
                // both see the new mode.
                AppUtils.saveLiveGuideAutoplayMode(this.choices[which], context);
                fragment.bindEpgAutoPlayValue(this.anchorView);
                fragment.onPrimaryChoiceChanged();
                dialog.dismiss();
                break;
            }
            case 1: {
                // Here an index outside 0..length-1, such as -1 from a dialog button, saves
                // nothing and also leaves the dialog open.
                if (which >= 0 && which < this.choices.length) {
                    PreferencesFragment fragment = this.fragment;
                    Context context = fragment.requireContext();
                    StringUtils.setSecondaryChoice(this.choices[which], context);
                    fragment.bindLiveFocusPreview(this.anchorView);
                    dialog.dismiss();
                }
                break;
            }
            case 2: {
                if (which >= 0 && which < this.choices.length) {
                    PreferencesFragment fragment = this.fragment;
                    View anchor = this.anchorView;
                    // Stores nothing here. The index goes on to FocusAnimationTask kind 1, which runs
                    // only while the setting is still permitted (the gate that opened this dialog).
                    fragment.runIfPermitted(R.string.prefs_vod_new_content_window, new FocusAnimationTask(fragment, choices, which, anchor, 1));
                }
                dialog.dismiss();
                break;
            }
            default: {
                if (which >= 0 && which < this.choices.length) {
                    PreferencesFragment fragment = this.fragment;
                    View anchor = this.anchorView;
                    // Same flow as action 2, but for the focus zoom setting, with
                    // FocusAnimationTask kind 0.
                    fragment.runIfPermitted(R.string.prefs_vod_focus_zoom, new FocusAnimationTask(fragment, choices, which, anchor, 0));
                }
                dialog.dismiss();
                break;
            }
        }
    }
}
