/*
 * Handles a click that saves a list of options from a dialog. It collects each option's order
 * value, or only the enabled options' values when requireSelection is set, and writes them
 * according to type: 2 saves hero sources, 3 saves tabs as library sections, 0 saves the movie
 * section order, and any other value saves the TV section order. Afterwards the fragment reloads
 * its settings and the dialog is dismissed.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;

import com.albevo.wave_iptv.mywave.MyWaveSettingsFragment;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.Iterator;

import app.callbacks.LibrarySection;
import app.core.PlaylistUtils;
import app.mywave.MyWaveUtils;

public final class SettingsSaveClickListener implements View.OnClickListener {
    public SettingsSaveClickListener(MyWaveSettingsFragment fragment, ArrayList items, boolean requireSelection, int type, Context context, DialogInterface dialog) {
        this.fragment = fragment;
        this.items = items;
        this.requireSelection = requireSelection;
        this.type = type;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        ArrayList selected = new ArrayList();
        Iterator<SortOption> iterator = items.iterator();
        while (iterator.hasNext()) {
            SortOption option = iterator.next();
            // Without requireSelection, every option is kept in list order, enabled or not.
            if (!requireSelection || option.enabled) {
                selected.add(option.order);
            }
        }

        MyWaveSettingsFragment fragment = this.fragment;
        int type = this.type;

        // An empty selection is refused with a toast and the dialog stays open; type 3 uses the
        // tabs message, any other type the hero sources message.
        if (requireSelection && selected.isEmpty()) {
            String message = fragment.getString(type == 3 ? R.string.prefs_tv_my_wave_tabs_empty
                    : R.string.prefs_my_wave_hero_sources_empty);
            PlaylistUtils.makeWaveToast(this.context, message, 0).show();
            return;
        }

        if (type == 2) {
            Context context = fragment.requireContext();
            SharedPreferences.Editor editor = fragment.prefs.edit();
            MyWaveUtils.putSectionOrder(context, editor, "my_wave_hero_sources", selected);
            editor.apply();
        } else if (type == 3) {
            Context context = fragment.requireContext();
            ArrayList sections = new ArrayList();

            // Each key is mapped to a library section; keys with no section and repeated sections
            // are skipped.
            for (Object order : selected) {
                LibrarySection section = MyWaveSettingsFragment.sectionFromKey((SectionId) order);
                if (section != null && !sections.contains(section)) {
                    sections.add(section);
                }
            }

            com.bumptech.glide.e_2.Q(context, sections);
        } else if (type == 0) {
            Context context = fragment.requireContext();
            SharedPreferences.Editor editor = fragment.prefs.edit();
            MyWaveUtils.putSectionOrder(context, editor, "my_wave_movie_section_order", selected);
            editor.apply();
        } else {
            Context context = fragment.requireContext();
            SharedPreferences.Editor editor = fragment.prefs.edit();
            MyWaveUtils.putSectionOrder(context, editor, "my_wave_tv_section_order", selected);
            editor.apply();
        }

        // This runs only after a save, never after the empty-selection toast.
        fragment.reloadSettings();
        ((androidx.appcompat.app.AlertDialog) dialog).dismiss();
    }

    public final Context context;
    public final ArrayList items;
    public final int type;
    public final MyWaveSettingsFragment fragment;
    public final boolean requireSelection;
    public final DialogInterface dialog;
}
