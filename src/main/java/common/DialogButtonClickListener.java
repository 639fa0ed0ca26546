package common;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;

import com.albevo.wave_iptv.mywave.MyWaveSettingsFragment;

import java.util.ArrayList;

import app.ui.SortOption;

/**
 * Save button of the My Wave visible-groups dialog (DialogShowListener kind 0): writes each
 * group's shown flag, reloads the settings screen and closes the dialog.
 */
public final class DialogButtonClickListener implements View.OnClickListener {
    /** The key MyWaveUtils.loadMyWaveConfig reads the flags under: this prefix and the group's key. */
    private static final String CUSTOM_GROUP_VISIBLE_PREFIX = "my_wave_custom_group_visible_";

    public final int kind;
    public final MyWaveSettingsFragment fragment;
    public final ArrayList items;
    public final DialogInterface dialog;

    public DialogButtonClickListener(MyWaveSettingsFragment fragment, ArrayList items, DialogInterface dialog, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.items = items;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        SharedPreferences.Editor editor = fragment.prefs.edit();
        for (Object item : items) {
            SortOption option = (SortOption) item;
            editor.putBoolean(CUSTOM_GROUP_VISIBLE_PREFIX + option.order.toKey(), option.enabled);
        }
        editor.apply();
        fragment.reloadSettings();
        dialog.dismiss();
    }
}
