/*
 * Handles clicks on settings rows in PreferencesFragment, with the mode choosing which setting the
 * click edits. Most modes read the stored value, build a list of labels with the current value
 * checked, and open a single-choice dialog whose item listener receives the values and
 * summaryView. Mode 1 instead shows a two-field recording padding editor, and the default mode
 * lists VOD buffer presets in a RecyclerView inside the dialog. Several modes first require an
 * active premium state and otherwise show an error naming the setting. Most modes also check
 * isAdded, so a click on a detached fragment does nothing.
 */
package app.epg3;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;

import app.callbacks2.DialogClickListener;
import common.DialogShowListener;
import app.core.AppUtils;
import app.core.StringUtils;
import androidx.appcompat.app.AlertDialog;
import app.recording.FocusOnShowListener;
import app.recording.RecordingUtils;
import app.sports.ViewClickDispatcher;
import app.ui.adapter.MixedRowAdapter;
import ui.DialogUtils;
import dns.DnsProvider;
import lastSession.ActionCodes;

public final class PreferenceClickListener2 implements View.OnClickListener {
    public final PreferencesFragment fragment;
    /**
     * Summary text of the clicked row. It is passed to each dialog listener together with the
     * fragment.
     */
    public final TextView summaryView;
    /**
     * Modes 0 to 6 each have their own case; any other value opens the VOD buffer dialog.
     */
    public final int mode;

    public PreferenceClickListener2(PreferencesFragment preferencesFragment, TextView textView, int i) {
        this.mode = i;
        this.fragment = preferencesFragment;
        this.summaryView = textView;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                PreferencesFragment preferencesFragment = this.fragment;
                // requireContext and getString need an attached fragment, so a click after detach
                // does nothing.
                if (preferencesFragment.isAdded()) {
                    // The listener receives this same array, so the row order also fixes which
                    // provider a picked row stands for.
                    DnsProvider[] dnsProviderArr = {DnsProvider.SYSTEM, DnsProvider.CLOUDFLARE, DnsProvider.GOOGLE, DnsProvider.QUAD9};
                    String[] strArr = new String[4];
                    DnsProvider dnsProvider = androidx.leanback.widget.GeneralHelpers.Companion.getDnsProvider(preferencesFragment.requireContext());
                    // Because this starts at 0, a stored provider missing from the array checks
                    // the first row, System.
                    int i3 = 0;
                    for (int i4 = 0; i4 < 4; i4++) {
                        int ordinal = dnsProviderArr[i4].ordinal();
                        // The label is picked by ordinal: 1 gives the Cloudflare label, 2 Google,
                        // 3 Quad9, and any other ordinal the system label.
                        strArr[i4] = preferencesFragment.getString(ordinal != 1 ? ordinal != 2 ? ordinal != 3 ? R.string.dns_provider_system : R.string.dns_provider_quad9 : R.string.dns_provider_google : R.string.dns_provider_cloudflare);
                        if (dnsProviderArr[i4] == dnsProvider) {
                            i3 = i4;
                        }
                    }
                    AlertDialog.Builder backupPreferences = preferencesFragment.getBackupPreferences();
                    backupPreferences.setTitle(R.string.dns_settings_title);
                    backupPreferences.setSingleChoiceItems(strArr, i3, new DialogClickListener(preferencesFragment, dnsProviderArr, this.summaryView, 9));
                    PreferencesFragment.showDialog(backupPreferences.setNegativeButton(android.R.string.cancel, null), null);
                    return;
                }
                return;
            case 1:
                PreferencesFragment preferencesFragment2 = this.fragment;
                if (preferencesFragment2.isAdded()) {
                    // Without premium, no dialog opens; the error message carries the padding
                    // setting's title.
                    if (!preferencesFragment2.isPremiumActive()) {
                        preferencesFragment2.showErrorMessage(preferencesFragment2.getString(R.string.prefs_recording_padding_title));
                        return;
                    }
                    Context requireContext2 = preferencesFragment2.requireContext();
                    DialogShowListener dialogShowListener = new DialogShowListener(preferencesFragment2, this.summaryView, 13);
                    // The layout is inflated through the themed dialog context, so the fields take
                    // the dialog's theme.
                    View inflate = LayoutInflater.from(DialogUtils.createThemedDialog(0, requireContext2)).inflate(R.layout.dialog_recording_padding, null);
                    View findViewById = inflate.findViewById(R.id.recordingPaddingBefore);
                    View findViewById2 = inflate.findViewById(R.id.recordingPaddingAfter);
                    // Each KindStateHolder wraps one field with its label and the minutes stored
                    // under its own preference key, for example the start padding key for the
                    // before field.
                    androidx.recyclerview.widget.KindStateHolder paddingBefore = new androidx.recyclerview.widget.KindStateHolder(findViewById, R.string.prefs_recording_padding_before, RecordingUtils.readMinutesPref(requireContext2, "recording_default_start_padding_minutes"));
                    androidx.recyclerview.widget.KindStateHolder paddingAfter = new androidx.recyclerview.widget.KindStateHolder(findViewById2, R.string.prefs_recording_padding_after, RecordingUtils.readMinutesPref(requireContext2, "recording_default_end_padding_minutes"));
                    // D-pad focus is chained before → after → positive button. Up from the first
                    // field stays on it, and the buttons lead back up to the after field.
                    findViewById.setNextFocusUpId(findViewById.getId());
                    findViewById.setNextFocusDownId(findViewById2.getId());
                    findViewById2.setNextFocusUpId(findViewById.getId());
                    AlertDialog.Builder createBuilder = DialogUtils.createBuilder(requireContext2);
                    createBuilder.setTitle(R.string.prefs_recording_padding_title);
                    // The positive button gets a null builder listener here. Its real handler is
                    // attached to the button after show(), because builder listeners always
                    // dismiss the dialog, while a direct OnClickListener leaves closing to the
                    // handler.
                    AlertDialog buildDialog = DialogUtils.buildDialog(createBuilder.setView(inflate).setPositiveButton(R.string.prefs_save, null).setNegativeButton(R.string.btn_annuler, null), new FocusOnShowListener(findViewById, 0));
                    buildDialog.show();
                    // -1 = positive button, -2 = negative button
                    View positiveButton = buildDialog.getButton(-1);
                    View negativeButton = buildDialog.getButton(-2);
                    findViewById2.setNextFocusDownId(positiveButton.getId());
                    positiveButton.setNextFocusUpId(findViewById2.getId());
                    negativeButton.setNextFocusUpId(findViewById2.getId());
                    // Save clicks go to ViewClickDispatcher with code 3, which gets the result
                    // listener, the dialog and both field holders.
                    positiveButton.setOnClickListener(new ViewClickDispatcher(3, dialogShowListener, buildDialog, paddingBefore, paddingAfter));
                    return;
                }
                return;
            case 2:
                PreferencesFragment preferencesFragment3 = this.fragment;
                String[] strArr2 = {preferencesFragment3.getString(R.string.pref_search_playback_back_tv_guide), preferencesFragment3.getString(R.string.pref_search_playback_back_results)};
                String[] strArr3 = {"tv_guide", "search_results"};
                // The destination is read from the "IPTVPrefs" file. Any stored value other than
                // "search_results", including a missing one, is treated as "tv_guide".
                String string = preferencesFragment3.requireContext().getApplicationContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getString("search_playback_back_destination", "tv_guide");
                String selected;
                if ("search_results".equals(string)) {
                    selected = "search_results";
                } else {
                    selected = "tv_guide";
                }
                // Math.max keeps a negative index from indexOfIgnoreCase at row 0. For example, a
                // stored "search_results" checks row 1.
                preferencesFragment3.showChoiceDialog(R.string.pref_search_playback_back_destination, strArr2, Math.max(0, PreferencesFragment.indexOfIgnoreCase(selected, strArr3)), new PreferenceChoiceListener(preferencesFragment3, strArr3, this.summaryView, 1));
                return;
            case 3:
                PreferencesFragment preferencesFragment4 = this.fragment;
                // Labels and keys are parallel arrays: row i shows label i and stands for key i.
                String[] strArr4 = {preferencesFragment4.getString(R.string.prefs_integrated_group_menu_layout_grouped), preferencesFragment4.getString(R.string.prefs_integrated_group_menu_layout_classic)};
                String[] strArr5 = {"grouped_by_playlist", "classic"};
                String groupMenuLayout = AppUtils.getGroupMenuLayout(preferencesFragment4.requireContext());
                AlertDialog.Builder backupPreferences2 = preferencesFragment4.getBackupPreferences();
                backupPreferences2.setTitle(R.string.prefs_integrated_group_menu_layout);
                // The checked row is the stored layout's position in the key array, and the dialog
                // has both OK and cancel buttons.
                backupPreferences2.setSingleChoiceItems(strArr4, PreferencesFragment.indexOfIgnoreCase(groupMenuLayout, strArr5), new PreferenceChoiceListener(preferencesFragment4, strArr5, this.summaryView, 0));
                PreferencesFragment.showDialog(backupPreferences2.setPositiveButton(android.R.string.ok, null).setNegativeButton(android.R.string.cancel, null), null);
                return;
            case 4:
                PreferencesFragment preferencesFragment5 = this.fragment;
                if (!preferencesFragment5.isPremiumActive()) {
                    preferencesFragment5.showErrorMessage(preferencesFragment5.getString(R.string.prefs_watched_threshold));
                    return;
                } else if (!preferencesFragment5.isPremiumActive()) {
                    preferencesFragment5.showErrorMessage(preferencesFragment5.getString(R.string.prefs_watched_threshold));
                    return;
                } else {
                    // The offered thresholds are 95, 98, 99 and 100 percent. A stored 98 checks
                    // row 1, and a value not in the list checks row 0.
                    int[] iArr = {95, 98, 99, 100};
                    String[] strArr6 = new String[4];
                    int threshold = StringUtils.getWatchedThreshold(preferencesFragment5.requireContext());
                    int i5 = 0;
                    for (int i6 = 0; i6 < 4; i6++) {
                        strArr6[i6] = PreferencesFragment.formatPercent(iArr[i6]);
                        if (iArr[i6] == threshold) {
                            i5 = i6;
                        }
                    }
                    AlertDialog.Builder backupPreferences3 = preferencesFragment5.getBackupPreferences();
                    backupPreferences3.setTitle(R.string.prefs_watched_threshold_dialog);
                    backupPreferences3.setSingleChoiceItems(strArr6, i5, new PreferenceOptionClickListener(preferencesFragment5, this.summaryView, iArr, 1));
                    PreferencesFragment.showDialog(backupPreferences3.setNegativeButton(android.R.string.cancel, null), null);
                    return;
                }
            case 5:
                PreferencesFragment preferencesFragment6 = this.fragment;
                if (!preferencesFragment6.isPremiumActive()) {
                    preferencesFragment6.showErrorMessage(preferencesFragment6.getString(R.string.prefs_epg_list_card_size));
                    return;
                } else if (preferencesFragment6.isAdded()) {
                    // The label array is sized from the returned values, so labels and sizes stay
                    // parallel for the listener.
                    int[] sizes = ActionCodes.ordinals(4);
                    String[] strArr7 = new String[sizes.length];
                    int currentSize = StringUtils.getEpgListCardSize(preferencesFragment6.requireContext());
                    int i7 = 0;
                    // Each label comes from StringUtils.cardSizeLabelRes for its size value. An unmatched
                    // current size checks row 0.
                    for (int i8 = 0; i8 < sizes.length; i8++) {
                        strArr7[i8] = preferencesFragment6.getString(StringUtils.cardSizeLabelRes(sizes[i8]));
                        if (sizes[i8] == currentSize) {
                            i7 = i8;
                        }
                    }
                    AlertDialog.Builder cardSizeBuilder = preferencesFragment6.getBackupPreferences().setTitle(preferencesFragment6.getString(R.string.prefs_epg_list_card_size));
                    cardSizeBuilder.setSingleChoiceItems(strArr7, i7, new PreferenceOptionClickListener(preferencesFragment6, this.summaryView, sizes, 0));
                    PreferencesFragment.showDialog(cardSizeBuilder.setNegativeButton(android.R.string.cancel, null), null);
                    return;
                } else {
                    return;
                }
            case 6:
                PreferencesFragment preferencesFragment7 = this.fragment;
                if (!preferencesFragment7.isPremiumActive()) {
                    preferencesFragment7.showErrorMessage(preferencesFragment7.getString(R.string.prefs_channel_logo_mode));
                    return;
                } else if (preferencesFragment7.isAdded()) {
                    // Keys and labels are parallel. The loop stops at the first key equal to the
                    // stored mode; for example, a stored "provider_only" checks row 2, and an
                    // unknown mode checks row 0.
                    String[] strArr8 = {"provider_first", "epg_first", "provider_only", "epg_only"};
                    String[] strArr9 = {preferencesFragment7.getString(R.string.channel_logo_mode_provider_first), preferencesFragment7.getString(R.string.channel_logo_mode_epg_first), preferencesFragment7.getString(R.string.channel_logo_mode_provider_only), preferencesFragment7.getString(R.string.channel_logo_mode_epg_only)};
                    String currentMode = StringUtils.getChannelLogoMode(preferencesFragment7.requireContext());
                    int i9 = 0;
                    for (int i10 = 0; i10 < 4; i10++) {
                        if (strArr8[i10].equals(currentMode)) {
                            i9 = i10;
                            break;
                        }
                    }
                    AlertDialog.Builder logoModeBuilder = preferencesFragment7.getBackupPreferences().setTitle(preferencesFragment7.getString(R.string.prefs_channel_logo_mode));
                    logoModeBuilder.setSingleChoiceItems(strArr9, i9, new PreferenceChoiceListener(preferencesFragment7, strArr8, this.summaryView, 2));
                    PreferencesFragment.showDialog(logoModeBuilder.setNegativeButton(android.R.string.cancel, null), null);
                    return;
                } else {
                    return;
                }
            default:
                PreferencesFragment preferencesFragment8 = this.fragment;
                if (!preferencesFragment8.isPremiumActive()) {
                    preferencesFragment8.showErrorMessage(preferencesFragment8.getString(R.string.prefs_buffer_settings_vod_title));
                    return;
                } else if (preferencesFragment8.isAdded()) {
                    Context requireContext3 = preferencesFragment8.requireContext();
                    // The current preset is read from the player preferences for the "vod" kind,
                    // and the same preferences object is handed to the item listener.
                    SharedPreferences preferences = StringUtils.getPlayerPreferences(requireContext3);
                    String currentPreset = StringUtils.getBufferPreset(preferences, "vod");
                    View inflate2 = LayoutInflater.from(requireContext3).inflate(R.layout.dialog_buffer_presets, null, false);
                    TextView textView = (TextView) inflate2.findViewById(R.id.tvBufferDialogTitle);
                    TextView textView2 = (TextView) inflate2.findViewById(R.id.tvBufferDialogSubtitle);
                    RecyclerView recyclerView = (RecyclerView) inflate2.findViewById(R.id.rvBufferPresets);
                    textView.setText(preferencesFragment8.getString(R.string.prefs_buffer_settings_vod_title));
                    textView2.setText(preferencesFragment8.getString(R.string.prefs_buffer_settings_vod_desc));
                    textView2.setVisibility(View.VISIBLE);
                    // A focus-aware layout manager from the fragment lays out the preset rows.
                    recyclerView.setLayoutManager(preferencesFragment8.createFocusLayoutManager());
                    ArrayList arrayList = new ArrayList();
                    // Each PreferenceChoice takes a key, title, subtitle, optional badge and
                    // whether it is the stored preset. Only "auto" carries the recommended badge,
                    // and a stored preset other than these three marks no row.
                    arrayList.add(new PreferenceChoice("auto", preferencesFragment8.getString(R.string.prefs_buffer_auto), preferencesFragment8.getString(R.string.prefs_buffer_auto_subtitle), preferencesFragment8.getString(R.string.prefs_timezone_recommended_badge), "auto".equals(currentPreset)));
                    arrayList.add(new PreferenceChoice("large", preferencesFragment8.getString(R.string.prefs_buffer_large), preferencesFragment8.getString(R.string.prefs_buffer_conservative_subtitle), null, "large".equals(currentPreset)));
                    arrayList.add(new PreferenceChoice("very_large", preferencesFragment8.getString(R.string.prefs_buffer_very_large), preferencesFragment8.getString(R.string.prefs_buffer_maximum_subtitle), null, "very_large".equals(currentPreset)));
                    // Holder so the item listener can reach the dialog created below
                    AlertDialog[] alertDialog2Arr = new AlertDialog[1];
                    MixedRowAdapter mixedRowAdapter = new MixedRowAdapter(arrayList, new PreferenceChoiceListener2(preferencesFragment8, alertDialog2Arr, this.summaryView, preferences, 0));
                    recyclerView.setAdapter(mixedRowAdapter);
                    // The dialog is built around the inflated view, with a
                    // SelectedRowRevealListener bound to the same recycler and adapter.
                    AlertDialog showViewDialog = preferencesFragment8.showViewDialog(inflate2, new SelectedRowRevealListener(preferencesFragment8, recyclerView, mixedRowAdapter, 1));
                    // The holder slot is filled before show(), so the dialog is already reachable
                    // when the user picks a row.
                    alertDialog2Arr[0] = showViewDialog;
                    showViewDialog.show();
                    // Sizing is applied only after show().
                    DialogUtils.applyDialogSize(showViewDialog);
                    return;
                } else {
                    return;
                }
        }
    }
}
