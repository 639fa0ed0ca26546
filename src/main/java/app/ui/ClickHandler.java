/*
 * Handles clicks for three kinds of settings controls, chosen by the kind set in each constructor:
 * a numeric field in a My Wave settings dialog, a channel-rename dialog, and a premium preference
 * toggle. Each constructor stores its arguments in the shared untyped fields, and onClick casts
 * them back according to kind. The meaning of position depends on kind: an upper bound in the
 * numeric dialog, a value passed to the rename task, and a string resource id in the toggle.
 */
package app.ui;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import app.core.PlaylistUtils;
import app.epg3.ChannelVisibilityItem;
import app.epg3.ChannelVisibilityTask4;

import com.google.android.material.textfield.TextInputEditText;
import com.albevo.wave_iptv.ChannelVisibilityListFragment;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.mywave.MyWaveSettingsFragment;
import com.albevo.wavetvplayer.R;

import androidx.appcompat.app.AlertDialog;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Click handler for the settings dialogs and preference toggles.
 */
public final class ClickHandler implements View.OnClickListener {
    public final Fragment owner;
    /**
     * Typed as KeyEvent.Callback because it holds either an AlertDialog (kinds 0 and 1) or a View
     * (kind 2), and both implement that interface.
     */
    public final KeyEvent.Callback view;
    public final Object secondary, tertiary;
    /**
     * For kind 0 this is the largest accepted value, for kind 1 it is passed to the rename task,
     * and for kind 2 it is the string resource shown when premium is inactive.
     */
    public final int position;
    // 0: MyWaveSettingsFragment, 1: ChannelVisibilityListFragment, 2: PreferencesFragment

    public final int kind;

    /**
     * The dialog is dismissed only after a value has been saved, so an invalid entry leaves it
     * open for another try.
     */
    public ClickHandler(MyWaveSettingsFragment owner, EditText secondary, int position, CustomGroupsToggle tertiary, AlertDialog view) {
        this.kind = 0;
        this.owner = owner;
        this.secondary = secondary;
        this.position = position;
        this.tertiary = tertiary;
        this.view = view;
    }

    /**
     * The channel item supplies the current name, which is used to detect a rename that changes
     * nothing.
     */
    public ClickHandler(ChannelVisibilityListFragment owner, AlertDialog view, TextInputEditText secondary, ChannelVisibilityItem tertiary,
                 int position)
    {
        this.kind = 1;
        this.owner = owner;
        this.view = view;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.position = position;
    }

    /**
     * The consumer writes the toggle's new state and the supplier reads its current state, so one
     * click flips the stored value.
     */
    public ClickHandler(PreferencesFragment owner, int position, Consumer secondary, BooleanSupplier tertiary, View view) {
        this.kind = 2;
        this.owner = owner;
        this.position = position;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                MyWaveSettingsFragment local = ((MyWaveSettingsFragment) owner);
                EditText input = ((EditText) secondary);
                CustomGroupsToggle that = ((CustomGroupsToggle) tertiary);
                AlertDialog dialog = ((AlertDialog) view);
                // A null field or null text is treated as empty, so both lead to the invalid-value
                // toast below.
                String raw = (input != null && input.getText() != null) ? kotlin.collections.unsigned.CommonHelpers.trimmedText(input) : "";

                if (TextUtils.isEmpty(raw)) {
                    local.showInvalidValueToast(position);

                    return;
                }

                int value;
                // Non-numeric text and values outside the int range both fail to parse and get the
                // same toast as an empty entry.
                try { value = Integer.parseInt(raw); }
                catch (NumberFormatException e) {
                    local.showInvalidValueToast(position);

                    return;
                }

                int max = position;

                // The range includes both ends: with position 20, entries 1 to 20 are saved, while
                // 0 and 21 show the toast.
                if (value >= 1 && value <= max) {
                    switch (that.selector) {
                        case 1: that.fragment.saveIntPref(value, "my_wave_max_upcoming"); break;
                        case 2: that.fragment.saveIntPref(value, "my_wave_max_last_added"); break;
                        case 3: that.fragment.saveIntPref(value, "my_wave_hero_count"); break;
                        case 4: that.fragment.saveIntPref(value, "my_wave_max_popular"); break;
                        case 5: that.fragment.saveIntPref(value, "my_wave_max_recent_releases"); break;
                        case 6: that.fragment.saveIntPref(value, "my_wave_max_trending"); break;
                        case 7: that.fragment.saveIntPref(value, "my_wave_max_top_rated"); break;
                        // Any selector outside 1 to 7 stores a rotation interval in milliseconds,
                        // for example 8 becomes 8000. The 1000L keeps the multiplication in long
                        // arithmetic, and only this branch calls reloadSettings.
                        default: that.fragment.prefs.edit().putLong("my_wave_hero_rotation_ms", value * 1000L).apply(); that.fragment.reloadSettings(); break;
                    }
                    dialog.dismiss();
                } else local.showInvalidValueToast(position);

                break;
            }
            case 1: {
                ChannelVisibilityListFragment local = ((ChannelVisibilityListFragment) owner);
                AlertDialog dialog = ((AlertDialog) view);
                AppCompatEditText that = ((TextInputEditText) secondary);
                ChannelVisibilityItem another = ((ChannelVisibilityItem) tertiary);

                // Without premium, or without an input field, the dialog just closes and nothing
                // is renamed.
                if (!local.isPremium()) dialog.dismiss();
                else if (that == null) dialog.dismiss();
                else {
                    String newName = (that.getText() != null) ? that.getText().toString().trim() : "";

                    // An empty name keeps the dialog open and shows a toast, while an unchanged
                    // name simply closes it.
                    if (TextUtils.isEmpty(newName)) PlaylistUtils.makeToast(local.requireContext(), R.string.toast_channel_name_empty, Toast.LENGTH_SHORT).show();
                    else if (newName.equals(another.name)) dialog.dismiss();
                    else {
                        // The rename runs on the fragment's executor rather than on the click
                        // thread; the keyboard is hidden before the dialog is dismissed.
                        if( local.isPremium() ) local.executor.execute( new ChannelVisibilityTask4( local, another, newName, position, 0 ));
                        local.hideKeyboard(that);
                        dialog.dismiss();
                    }
                }
                break;
            }
            default: {
                PreferencesFragment local = ((PreferencesFragment) owner);
                Consumer that = ((Consumer) secondary);
                BooleanSupplier another = ((BooleanSupplier) tertiary);
                View view = ((View) this.view);

                // A fragment that is no longer added cannot resolve strings or a context, so the
                // click is ignored.
                if( local.isAdded() == false ) return;

                if( !local.isPremiumActive() ) {
                    local.showErrorMessage( local.getString( position ) );

                    return;
                }

                // Without the manage-storage permission the option is forced off and a toast
                // explains it; otherwise the current value from the supplier is inverted.
                if( !local.hasManageStoragePermission() ) {
                    that.accept( Boolean.FALSE );
                    PlaylistUtils.makeToast( local.requireContext(), R.string.auto_framerate_status_not_supported, Toast.LENGTH_SHORT ).show();
                } else that.accept( !another.getAsBoolean() );

                // Runs on both paths, so the bound view and the summary always match the value
                // just written.
                local.bindFramerate( view );
                local.refreshSummary();

                break;
            }
        }
    }
}
