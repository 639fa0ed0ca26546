/*
 * Sets up the positive button of an AlertDialog once it is shown, for one of two settings dialogs
 * chosen by mode. Each mode hands the fragment, the text field, an index and a settings object to
 * a ClickHandler. Setting the button's click listener after show replaces the dialog's default
 * handling, which would otherwise dismiss the dialog on every click.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.epg3.ChannelVisibilityItem;

import com.google.android.material.textfield.TextInputEditText;
import com.albevo.wave_iptv.ChannelVisibilityListFragment;
import com.albevo.wave_iptv.mywave.MyWaveSettingsFragment;
import androidx.appcompat.app.AlertDialog;


public final class DialogShowListener implements DialogInterface.OnShowListener {

    public final int mode;
    public final Fragment fragment;
    public final EditText input;
    /**
     * Holds a CustomGroupsToggle in mode 0 and a ChannelVisibilityItem in mode 1; onShow casts it
     * back to the type that matches the mode.
     */
    public final Object settings;
    /**
     * In mode 0 this is the group index, in mode 1 the list position; it is passed on unchanged to
     * ClickHandler.
     */
    public final int index;

    public DialogShowListener(MyWaveSettingsFragment settingsFragment, EditText editText,
                              int groupIndex, CustomGroupsToggle toggle) {
        this.mode = 0;
        this.fragment = settingsFragment;
        this.input = editText;
        this.index = groupIndex;
        this.settings = toggle;
    }

    public DialogShowListener(ChannelVisibilityListFragment fragment, TextInputEditText input, ChannelVisibilityItem item, int pos) {
        this.mode = 1;
        this.fragment = fragment;
        this.input = input;
        this.settings = item;
        this.index = pos;
    }

    @Override
    public final void onShow(DialogInterface di) {
        switch (mode) {
            case 0 -> {
                MyWaveSettingsFragment fragment = (MyWaveSettingsFragment) this.fragment;
                CustomGroupsToggle toggle = (CustomGroupsToggle) this.settings;
                AlertDialog dialog = (AlertDialog) di;
                // The value -1 is DialogInterface.BUTTON_POSITIVE. When the button is null, no
                // handler is attached and nothing gets focus.
                View view = dialog.getButton(-1);
                if (view != null) {
                    view.setOnClickListener(new ClickHandler(fragment, this.input, index, toggle, dialog));
                    // In this mode focus goes to the positive button, not to the text field.
                    view.requestFocus();
                }
            }
            // Any mode other than 0 is treated as the channel visibility case.
            default -> {
                ChannelVisibilityListFragment fragment = (ChannelVisibilityListFragment) this.fragment;
                TextInputEditText input = (TextInputEditText) this.input;
                ChannelVisibilityItem item = (ChannelVisibilityItem) this.settings;
                AlertDialog dialog = (AlertDialog) di;
                if (input != null) {
                    input.requestFocus();
                    // Asks the input method service to show the keyboard with flag 1,
                    // SHOW_IMPLICIT. This step is skipped when the field or the service is null.
                    InputMethodManager value = (InputMethodManager) fragment.requireContext().getSystemService("input_method");
                    if (value != null) {
                        value.showSoftInput(input, 1);
                    }
                }
                // The click handler is attached whether or not input is null.
                dialog.getButton(-1).setOnClickListener(new ClickHandler(fragment, dialog, input, item, index));
            }
        }
    }
}
