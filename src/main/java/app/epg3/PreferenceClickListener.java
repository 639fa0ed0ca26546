/*
 * Handles clicks on preference rows, where kind picks which setting to edit. Most kinds first
 * require premium access; without it, only an error message naming the setting is shown. Each
 * branch builds parallel label and value lists and finds the current stored value to preselect its
 * row. It then opens a dialog whose listener gets prefs and summary. The stream format and buffer
 * branches inflate a custom layout with a RecyclerView of PreferenceChoice rows instead of a plain
 * single-choice list.
 */
package app.epg3;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.MixedRowAdapter;
import app.core.AppUtils;
import app.core.StringUtils;
import androidx.appcompat.app.AlertDialog;
import ui.DialogUtils;

import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.Arrays;

public final class PreferenceClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; any value above 8 opens the reminder lead time picker.
     */
    public final int kind;
    public final PreferencesFragment fragment;
    /**
     * Read for the current value and also handed to each dialog listener.
     */
    public final SharedPreferences prefs;
    /**
     * Handed to each dialog listener together with prefs.
     */
    public final TextView summary;

    public PreferenceClickListener(int i, SharedPreferences sharedPreferences, TextView textView, PreferencesFragment preferencesFragment) {
        this.kind = i;
        this.fragment = preferencesFragment;
        this.prefs = sharedPreferences;
        this.summary = textView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        final PreferencesFragment preferencesFragment = this.fragment;
        int i = this.kind;
        final SharedPreferences sharedPreferences = this.prefs;
        final TextView textView = this.summary;
        switch (i) {
            case 0:
                if (preferencesFragment.isPremiumActive()) {
                    // Builds the ten options 10, 20, up to 100 in ascending order, as binarySearch
                    // requires; index 4 holds 50.
                    final int[] values = new int[10];
                    String[] labels = new String[10];
                    for (int index = 0; index < 10; index++) {
                        int value = (index + 1) * 10;
                        values[index] = value;
                        labels[index] = String.valueOf(value);
                    }
                    // The stored count is searched in values to pick the preselected row; the
                    // default of 50 gives index 4.
                    preferencesFragment.showChoiceDialog(R.string.prefs_max_favorites, labels, Arrays.binarySearch(values, sharedPreferences.getInt("favorites_max_count", 50)), new OptionPickListener(preferencesFragment, textView, sharedPreferences, values, 2));
                    return;
                } else {
                    // Without premium no dialog opens, only this error message.
                    preferencesFragment.showErrorMessage(preferencesFragment.getString(R.string.prefs_max_favorites));
                    return;
                }
            case 1:
                if (preferencesFragment.isPremiumActive()) {
                    String[] labels = new String[50];
                    // Options 1 to 50 in ascending order, so index equals value minus 1 and the
                    // default of 10 preselects index 9.
                    final int[] values = new int[50];
                    for (int index = 0; index < 50; index++) {
                        int value = index + 1;
                        values[index] = value;
                        labels[index] = String.valueOf(value);
                    }
                    preferencesFragment.showChoiceDialog(R.string.prefs_history_max_items, labels, Arrays.binarySearch(values, sharedPreferences.getInt("history_max_count", 10)), new OptionPickListener(preferencesFragment, textView, sharedPreferences, values, 1));
                    return;
                } else {
                    preferencesFragment.showErrorMessage(preferencesFragment.getString(R.string.prefs_history_max_items));
                    return;
                }
            case 2:
                if (preferencesFragment.isPremiumActive()) {
                    // Thresholds in milliseconds, ascending for binarySearch and matched by
                    // position to labels: -1 pairs with the disable-history label, 0 with no delay
                    // and 60000 with one minute.
                    final long[] thresholds = {-1, 0, 30000, 60000, 120000, 300000, 600000};
                    String[] labels = {preferencesFragment.getString(R.string.prefs_disable_history), preferencesFragment.getString(R.string.prefs_no_delay), preferencesFragment.getString(R.string.prefs_30s), preferencesFragment.getString(R.string.prefs_1m), preferencesFragment.getString(R.string.prefs_2m), preferencesFragment.getString(R.string.prefs_5m), preferencesFragment.getString(R.string.prefs_10m)};
                    // When history is disabled, the first row is preselected without a search.
                    // Otherwise the stored threshold, 60000 by default, gives index 3.
                    int selected = 0;
                    if (!sharedPreferences.getBoolean("history_disabled", false)) {
                        selected = Arrays.binarySearch(thresholds, sharedPreferences.getLong("history_watch_threshold_ms", 60000L));
                    }
                    preferencesFragment.showChoiceDialog(R.string.prefs_history_watch_threshold, labels, selected, new SettingsDialogClickListener(2, preferencesFragment, textView, sharedPreferences, thresholds));
                    return;
                }
                preferencesFragment.showErrorMessage(preferencesFragment.getString(R.string.prefs_history_watch_threshold));
                return;
            case 3:
                if (preferencesFragment.isPremiumActive()) {
                    final String[] labels = {preferencesFragment.getString(R.string.prefs_startup_screen_last), preferencesFragment.getString(R.string.prefs_startup_screen_epg), preferencesFragment.getString(R.string.prefs_startup_screen_live_player_epg), preferencesFragment.getString(R.string.prefs_startup_screen_films), preferencesFragment.getString(R.string.prefs_startup_screen_series), preferencesFragment.getString(R.string.ui_my_wave_vod), preferencesFragment.getString(R.string.ui_my_wave_tv), preferencesFragment.getString(R.string.prefs_startup_screen_profiles)};
                    // Parallel to labels by position; for example, index 5 stores mywave for the
                    // My Wave VOD label.
                    final String[] values = {"last", "epg", "live_player_epg", "films", "series", "mywave", "mywave_tv", "profiles"};
                    AlertDialog.Builder builder = preferencesFragment.getBackupPreferences().setTitle(preferencesFragment.getString(R.string.prefs_startup_screen));
                    // The stored screen name, default last, is looked up in values to pick the
                    // preselected row.
                    builder.setSingleChoiceItems(labels, PreferencesFragment.indexOfIgnoreCase(sharedPreferences.getString("startup_screen", "last"), values), new PreferencesChoiceListener(preferencesFragment, textView, sharedPreferences, values, 2));
                    // This dialog adds OK and Cancel buttons with no listeners of their own.
                    PreferencesFragment.showDialog(builder.setPositiveButton(android.R.string.ok, null).setNegativeButton(android.R.string.cancel, null), null);
                    return;
                }
                preferencesFragment.showErrorMessage(preferencesFragment.getString(R.string.prefs_startup_screen));
                return;
            case 4:
                // requireContext throws if the fragment is not attached, so this runs before the
                // isAdded test below can skip anything.
                Context context = preferencesFragment.requireContext();
                // The time format is read from the IPTVPrefs file rather than from prefs,
                // defaulting to system.
                String timeFormat = context == null ? "system" : context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getString("time_format_preference", "system");
                if (preferencesFragment.isAdded()) {
                    String[] labels = {preferencesFragment.getString(R.string.prefs_time_format_system), preferencesFragment.getString(R.string.prefs_time_format_12h), preferencesFragment.getString(R.string.prefs_time_format_24h)};
                    String[] values = {"system", "12h", "24h"};
                    // Any negative index from the lookup is clamped to 0, so an unrecognised
                    // stored format preselects system.
                    preferencesFragment.showChoiceDialog(R.string.prefs_time_format, labels, Math.max(0, PreferencesFragment.indexOfIgnoreCase(timeFormat, values)), new PreferencesChoiceListener(preferencesFragment, values, sharedPreferences, textView, 0));
                    return;
                }
                return;
            case 5:
                // The date format comes from AppUtils, and like the time format it is read before
                // the isAdded check.
                String dateFormatPreference = AppUtils.getDateFormatPreference(preferencesFragment.requireContext());
                if (preferencesFragment.isAdded()) {
                    String[] labels = {preferencesFragment.getString(R.string.prefs_date_format_system), preferencesFragment.getString(R.string.prefs_date_format_day_month_year), preferencesFragment.getString(R.string.prefs_date_format_month_day_year), preferencesFragment.getString(R.string.prefs_date_format_year_month_day)};
                    String[] values = {"system", "dmy", "mdy", "ymd"};
                    preferencesFragment.showChoiceDialog(R.string.prefs_date_format, labels, Math.max(0, PreferencesFragment.indexOfIgnoreCase(dateFormatPreference, values)), new PreferencesChoiceListener(preferencesFragment, values, sharedPreferences, textView, 3));
                    return;
                }
                return;
            case 6:
                if (preferencesFragment.isAdded()) {
                    // Any stored format other than hls is treated as ts when the rows are built
                    // below.
                    String streamFormat = StringUtils.getStreamFormat(preferencesFragment.requireContext());
                    Context baseContext = preferencesFragment.requireContext();
                    // The layout is inflated through the context returned by
                    // DialogUtils.createThemedDialog rather than the plain fragment context.
                    Context themedContext = DialogUtils.createThemedDialog(0, baseContext);
                    LayoutInflater inflater = LayoutInflater.from(themedContext);
                    View dialogView = inflater.inflate(R.layout.dialog_buffer_presets, null, false);
                    TextView titleView = (TextView) dialogView.findViewById(R.id.tvBufferDialogTitle);
                    TextView subtitleView = (TextView) dialogView.findViewById(R.id.tvBufferDialogSubtitle);
                    RecyclerView presetList = (RecyclerView) dialogView.findViewById(R.id.rvBufferPresets);
                    titleView.setText(preferencesFragment.getString(R.string.prefs_stream_format_title));
                    // findViewById may return null for the subtitle, so it is checked; an empty
                    // help string hides it.
                    if (subtitleView != null) {
                        String help = preferencesFragment.getString(R.string.prefs_stream_format_help);
                        subtitleView.setText(help);
                        subtitleView.setVisibility(help.isEmpty() ? View.GONE : View.VISIBLE);
                    }
                    presetList.setLayoutManager(preferencesFragment.createFocusLayoutManager());
                    final ArrayList<PreferenceChoice> choices = new ArrayList<>();
                    final boolean isHls = "hls".equalsIgnoreCase(streamFormat);
                    // "ts" is the default whenever the stored format is not "hls"
                    final boolean isTs = "ts".equalsIgnoreCase(streamFormat) || !isHls;
                    // Only the ts row carries the recommended badge; the hls row passes null.
                    choices.add(new PreferenceChoice("ts", preferencesFragment.getString(R.string.prefs_stream_format_ts_label), preferencesFragment.getString(R.string.prefs_stream_format_ts_desc), preferencesFragment.getString(R.string.prefs_timezone_recommended_badge), isTs));
                    choices.add(new PreferenceChoice("hls", preferencesFragment.getString(R.string.prefs_stream_format_hls_label), preferencesFragment.getString(R.string.prefs_stream_format_hls_desc), null, isHls));
                    // A one-element array lets the row listener, built before the dialog exists,
                    // reach the dialog once it is stored below.
                    final AlertDialog[] dialogHolder = new AlertDialog[1];
                    // The adapter shows the choices and hands row clicks to
                    // PreferenceChoiceListener2 along with the holder, summary and prefs.
                    MixedRowAdapter adapter = new MixedRowAdapter(choices, new PreferenceChoiceListener2(preferencesFragment, dialogHolder, textView, sharedPreferences, 2));
                    presetList.setAdapter(adapter);
                    AlertDialog dialog = preferencesFragment.showViewDialog(dialogView, new SelectedRowRevealListener(preferencesFragment, presetList, adapter, 0));
                    // Stored before show(), so a row click can already find the dialog to act on
                    // it.
                    dialogHolder[0] = dialog;
                    dialog.show();
                    DialogUtils.applyDialogSize(dialog);
                    return;
                }
                return;
            case 7:
                if (!preferencesFragment.isPremiumActive()) {
                    preferencesFragment.showErrorMessage(preferencesFragment.getString(R.string.prefs_buffer_settings_title));
                    return;
                } else if (preferencesFragment.isAdded()) {
                    // The stored preset, default auto, is normalised before it is compared with
                    // the row keys.
                    final String normalizePreset = PreferencesFragment.normalizePreset(sharedPreferences.getString("buffer_preset", "auto"));
                    View dialogView = LayoutInflater.from(preferencesFragment.requireContext()).inflate(R.layout.dialog_buffer_presets, null, false);
                    TextView titleView = (TextView) dialogView.findViewById(R.id.tvBufferDialogTitle);
                    TextView subtitleView = (TextView) dialogView.findViewById(R.id.tvBufferDialogSubtitle);
                    titleView.setText(preferencesFragment.getString(R.string.prefs_buffer_settings_title));
                    subtitleView.setText(preferencesFragment.getString(R.string.prefs_buffer_settings_desc));
                    subtitleView.setVisibility(View.VISIBLE);
                    RecyclerView presetList = (RecyclerView) dialogView.findViewById(R.id.rvBufferPresets);
                    presetList.setLayoutManager(preferencesFragment.createFocusLayoutManager());
                    final AlertDialog[] dialogHolder = new AlertDialog[1];
                    ArrayList<PreferenceChoice> choices = new ArrayList<>();
                    // Any preset starting with custom_ marks the single custom row selected,
                    // whatever follows the prefix.
                    final boolean startsWith = normalizePreset.startsWith("custom_");
                    // Only the auto row shows the recommended badge.
                    choices.add(new PreferenceChoice("auto", preferencesFragment.getString(R.string.prefs_buffer_auto), preferencesFragment.getString(R.string.prefs_buffer_auto_subtitle), preferencesFragment.getString(R.string.prefs_timezone_recommended_badge), "auto".equals(normalizePreset)));
                    choices.add(new PreferenceChoice("fast", preferencesFragment.getString(R.string.prefs_buffer_fast), preferencesFragment.getString(R.string.prefs_buffer_fast_subtitle), null, "fast".equals(normalizePreset)));
                    choices.add(new PreferenceChoice("balanced", preferencesFragment.getString(R.string.prefs_buffer_balanced), preferencesFragment.getString(R.string.prefs_buffer_balanced_subtitle), null, "balanced".equals(normalizePreset)));
                    choices.add(new PreferenceChoice("conservative", preferencesFragment.getString(R.string.prefs_buffer_conservative), preferencesFragment.getString(R.string.prefs_buffer_conservative_subtitle), null, "conservative".equals(normalizePreset)));
                    choices.add(new PreferenceChoice("custom", preferencesFragment.getString(R.string.prefs_buffer_custom), preferencesFragment.getString(R.string.prefs_buffer_custom_subtitle), null, startsWith));
                    // Besides the holder, summary and prefs, the row listener also receives the
                    // normalised current preset.
                    MixedRowAdapter adapter = new MixedRowAdapter(choices, new com.google.firebase.remoteconfig.internal.DispatchCallback(preferencesFragment, dialogHolder, textView, sharedPreferences, normalizePreset, 2));
                    presetList.setAdapter(adapter);
                    AlertDialog dialog = preferencesFragment.showViewDialog(dialogView, new SelectedRowRevealListener(preferencesFragment, presetList, adapter, 3));
                    dialogHolder[0] = dialog;
                    dialog.show();
                    DialogUtils.applyDialogSize(dialog);
                }
                return;
            case 8:
                if (preferencesFragment.isPremiumActive()) {
                    if (preferencesFragment.isAdded()) {
                        String current = sharedPreferences.getString("epg_action_buttons_visibility", "always");
                        String[] values = {"always", "hidden", "focus"};
                        String[] labels = {preferencesFragment.getString(R.string.prefs_epg_action_buttons_mode_always), preferencesFragment.getString(R.string.prefs_epg_action_buttons_mode_hidden), preferencesFragment.getString(R.string.prefs_epg_action_buttons_mode_focus)};
                        // Linear scan for the stored mode, default always; an unknown value leaves
                        // index 0, always, preselected.
                        int selected = 0;
                        int index = 0;
                        while (true) {
                            if (index >= 3) {
                                break;
                            } else if (values[index].equals(current)) {
                                selected = index;
                                break;
                            } else {
                                index++;
                            }
                        }
                        AlertDialog.Builder builder = preferencesFragment.getBackupPreferences().setTitle(preferencesFragment.getString(R.string.prefs_epg_action_buttons_visibility));
                        builder.setSingleChoiceItems(labels, selected, new PreferencesChoiceListener(preferencesFragment, textView, sharedPreferences, values, 1));
                        // Only a Cancel button is added to this dialog.
                        PreferencesFragment.showDialog(builder.setNegativeButton(android.R.string.cancel, null), null);
                        return;
                    }
                    return;
                }
                preferencesFragment.showErrorMessage(preferencesFragment.getString(R.string.prefs_epg_action_buttons_visibility));
                return;
            default:
                if (preferencesFragment.isPremiumActive()) {
                    if (preferencesFragment.isAdded()) {
                        // Lead time options in minutes, in the order the rows are shown.
                        final int[] minutes = {1, 3, 5, 10, 15};
                        String[] labels = new String[5];
                        for (int index = 0; index < 5; index++) {
                            // Each value serves as both the plural quantity and the format
                            // argument; for example, minutes[0] = 1 picks the singular form.
                            labels[index] = preferencesFragment.getResources().getQuantityString(R.plurals.minutes, minutes[index], Integer.valueOf(minutes[index]));
                        }
                        int current = sharedPreferences.getInt("reminder_lead_time_minutes", 5);
                        int selected = 0;
                        // Exact match on the stored minutes: the default of 5 gives index 2, and a
                        // value not in the list preselects 1 minute.
                        for (int index = 0; index < 5; index++) {
                            if (minutes[index] == current) {
                                selected = index;
                                break;
                            }
                        }
                        AlertDialog.Builder builder = preferencesFragment.getBackupPreferences().setTitle(preferencesFragment.getString(R.string.prefs_reminder_lead_time));
                        builder.setSingleChoiceItems(labels, selected, new OptionPickListener(preferencesFragment, minutes, sharedPreferences, textView));
                        PreferencesFragment.showDialog(builder.setNegativeButton(android.R.string.cancel, null), null);
                        return;
                    }
                    return;
                }
                preferencesFragment.showErrorMessage(preferencesFragment.getString(R.string.prefs_reminder_lead_time));
                return;
        }
    }
}
