/*
 * Routes clicks on preference rows to actions, with kind selecting which one. Most kinds first
 * check isPremiumActive and, when it is false, show an error built from the feature's title
 * string. Otherwise they toggle a switch, open a choice or picker dialog, launch an activity, or
 * pass a PreferencesAction or handler object that carries the follow-up work. Choice dialogs build
 * parallel arrays of values and labels and preselect the entry matching the current setting. Kinds
 * 3, 9, 10 and 11 run without the premium check.
 */
package app.epg3;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;

import app.core.AppUtils;
import app.core.EpgTimezone;
import app.core.FontApplier;
import app.core.PlaylistUtils;
import app.core.StringUtils;
import app.settings.panel.StaticMenuPanel;
import app.sports.ClickDispatcher;
import app.sports.DialogShowListener;
import app.theme2.ThemeUtils;

import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wave_iptv.theme.ThemeStudioActivity;
import com.albevo.wavetvplayer.R;

import java.time.Instant;
import java.time.ZoneId;
import lastSession.ActionCodes;

public final class PreferencesClickListener2 implements View.OnClickListener {

    public final PreferencesFragment fragment;
    public final int kind;

    public PreferencesClickListener2(PreferencesFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        PreferencesFragment fragment = this.fragment;
        switch(kind) {
            case 0:
                if(!fragment.isPremiumActive()) {
                    fragment.showErrorMessage(fragment.getString(R.string.prefs_auto_wake_title));
                } else {
                    // toggle flips the switch's current state rather than setting a fixed value.
                    fragment.autoWakeSwitch.toggle();
                }

                return;
            case 1:
                if(!fragment.isPremiumActive()) {
                    fragment.showErrorMessage(fragment.getString(R.string.opensubtitles_feature_name));
                } else {
                    // The isAdded checks come before each requireActivity call, because
                    // requireActivity throws when the fragment is detached. Any exception in this
                    // block is swallowed, and the screen is left as it was.
                    if(fragment.isAdded()) {

                        try {
                            if(fragment.requireActivity() instanceof SettingsActivity) {
                                // Both fragment calls run before the panel opens. The current
                                // focus is read only while the fragment is still added; otherwise
                                // null is passed.
                                fragment.checkEntries();

                                View currentFocus = null;
                                if(fragment.isAdded()) {
                                    currentFocus = fragment.requireActivity().getCurrentFocus();
                                }

                                fragment.iterateSelectedItems(currentFocus);

                                ((SettingsActivity) fragment.requireActivity()).openSubtitlesPanel();
                            }
                        } catch (Exception exception) {
                        }

                    }
                }

                return;
            case 2:
                if(!fragment.isPremiumActive()) {
                    fragment.showErrorMessage(fragment.getString(R.string.prefs_security));
                } else {
                    // With no pending items, a toast is shown instead of posting the result
                    // handler.
                    if(fragment.pendingItems.isEmpty()) {
                        PlaylistUtils.makeWaveToast(fragment.requireContext(), fragment.getString(R.string.prefs_security_no_profiles), 0).show();
                    } else {
                        fragment.postUpdate(new PreferencesResultHandler(fragment, 1));
                    }

                }

                return;
            case 3:
                if(fragment.isAdded()) {
                    // Each choice value gets its own label. The index starts at 0, so if no value
                    // matches the current text size, the first entry is preselected.
                    int[] choices = ActionCodes.getChoiceValues(4);
                    CharSequence[] labels = new CharSequence[choices.length];
                    int currentSize = AppUtils.getTextSizeId(fragment.requireContext());
                    int index = 0;

                    for(int i = 0; i < choices.length; ++i) {
                        labels[i] = fragment.getText(StringUtils.getTextSizeLabelRes(choices[i]));
                        if(choices[i] == currentSize) {
                            index = i;
                        }
                    }

                    // The choice listener gets the same values array, with 1 for text size; the
                    // font dialog below uses 0.
                    fragment.showChoiceDialog(R.string.prefs_text_size_title, labels, index, new PreferenceChoiceListener4(fragment, choices, 1));
                }

                return;
            case 4:
                if(!fragment.isPremiumActive()) {
                    fragment.showErrorMessage(fragment.getString(R.string.prefs_text_font_title));
                } else {
                    if(fragment.isAdded()) {
                        int currentFont = AppUtils.getTextFontId(fragment.requireContext());
                        int[] choices = ActionCodes.getChoiceValues(12);
                        CharSequence[] labels = new CharSequence[choices.length];
                        int index = 0;

                        for(int i = 0; i < choices.length; ++i) {
                            labels[i] = fragment.getString(StringUtils.getFontLabelRes(choices[i]));
                            if(choices[i] == currentFont) {
                                index = i;
                            }
                        }

                        // The returned dialog's decor view gets the current font applied; this
                        // step is skipped when the window is null.
                        Window window = fragment.showChoiceDialog(R.string.prefs_text_font_title, labels, index, new PreferenceChoiceListener4(fragment, choices, 0)).getWindow();
                        if(window != null) {
                            FontApplier.applyFontToView(currentFont, window.getDecorView());
                        }

                    }
                }

                return;
            case 5:
                if(!fragment.isPremiumActive()) {
                    fragment.showErrorMessage(fragment.getString(R.string.prefs_theme_choice_title));
                } else {
                    if(fragment.isAdded()) {
                        // The picker is opened with the divider view, so the click does nothing
                        // while that view is null.
                        View dividerView = fragment.firstDivider;
                        if(dividerView != null) {
                            ThemeUtils.showThemePicker(fragment.requireContext(), dividerView, new PreferencesAction(fragment, 4), null);
                        }
                    }
                }

                return;
            case 6:
                if(!fragment.isPremiumActive()) {
                    fragment.showErrorMessage(fragment.getString(R.string.prefs_selector_choice_title));
                } else {
                    if(fragment.isAdded()) {
                        View secondDivider = fragment.secondDivider;
                        if(secondDivider != null) {
                            ThemeUtils.showSelectorPicker(fragment.requireContext(), secondDivider, new PreferencesAction(fragment, 3), null);
                        }
                    }

                }

                return;
            case 7:
                if(!fragment.isPremiumActive()) {
                    fragment.showErrorMessage(fragment.getString(R.string.prefs_theme_studio_title));
                } else if(fragment.isAdded()) {
                    try {
                        // A failure to launch the theme studio is ignored.
                        fragment.pickIconLauncher.launch(new Intent(fragment.requireContext(), ThemeStudioActivity.class));
                    } catch (Exception exception) {
                    }
                }

                return;
            case 8:
                if(!fragment.isPremiumActive()) {
                    fragment.showErrorMessage(fragment.getString(R.string.prefs_security));
                } else {
                    fragment.backgroundSwitch.toggle();
                }

                return;
            case 9:
                // Kinds 9 and 10 are deferred through runWhenReady and differ only in the
                // PreferencesAction kind passed.
                fragment.runWhenReady(new PreferencesAction(fragment, 2));
                return;
            case 10:
                fragment.runWhenReady(new PreferencesAction(fragment, 0));
                return;
            case 11:
                // Language codes and labels are parallel arrays matched by index, and the loop
                // bound of 13 equals their length. An unrecognised current language preselects
                // index 0.
                String[] languages = new String[]{"fr", "en", "es", "it", "de", "pt", "pl", "tr", "nl", "ar", "hr", "el", "fi"};
                CharSequence[] labels = new CharSequence[]{
                        fragment.getString(R.string.ui_francais),
                        fragment.getString(R.string.ui_anglais),
                        fragment.getString(R.string.ui_espagnol),
                        fragment.getString(R.string.ui_italien),
                        fragment.getString(R.string.ui_allemand),
                        fragment.getString(R.string.ui_portugais),
                        fragment.getString(R.string.ui_polonais),
                        fragment.getString(R.string.ui_turc),
                        fragment.getString(R.string.ui_neerlandais),
                        fragment.getString(R.string.ui_arabe),
                        fragment.getString(R.string.ui_croate),
                        fragment.getString(R.string.ui_grec),
                        fragment.getString(R.string.ui_finnish)
                };
                String currentLang = fragment.getLanguageCode();
                int index = 0;

                int idxLaguage;
                for(idxLaguage = 0; idxLaguage < 13; ++idxLaguage) {
                    if(languages[idxLaguage].equals(currentLang)) {
                        index = idxLaguage;
                        break;
                    }
                }

                // A one-element array holds the selection, and the same array is given to both the
                // item click dispatcher and the confirm listener.
                int[] selection = new int[] {index};

                androidx.appcompat.app.AlertDialog.Builder dialogBuilder = fragment.getBackupPreferences();
                dialogBuilder.setTitle(R.string.ui_selectionner_langue);
                dialogBuilder.setSingleChoiceItems(labels, index, new ClickDispatcher(selection, 9));

                // The cancel button has no listener, so it only dismisses the dialog. The show
                // listener receives the preselected index.
                PreferencesFragment.showDialog(dialogBuilder.setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(R.string.btn_confirmer, new SettingsDialogClickListener(fragment, selection, languages, currentLang)),
                        new DialogShowListener(fragment, index, 1));
                return;
            case 12:
                if(!fragment.isPremiumActive()) {
                    fragment.showErrorMessage(fragment.getString(R.string.prefs_timezone));
                } else {
                    if(fragment.isAdded()) {
                        int currentOffset = EpgTimezone.getEffectiveOffsetMinutes(fragment.requireContext());
                        Context context = fragment.requireContext();
                        // getPrefs is called before followSystem is read, which is a static field
                        // of EpgTimezone.
                        EpgTimezone.getPrefs(context);
                        boolean followSystem = EpgTimezone.followSystem;
                        context = fragment.requireContext();
                        PreferencesChangeHandler changeHandler = new PreferencesChangeHandler(fragment, 1);
                        // The system offset is converted from seconds to minutes. For example,
                        // UTC+05:30 gives 19800 seconds, which becomes 330.
                        int systemOffset = ZoneId.systemDefault().getRules().getOffset(Instant.now()).getTotalSeconds() / 60;
                        String systemOffsetLabel = context.getString(R.string.prefs_timezone_system_default_label, EpgTimezone.formatOffsetLabel(systemOffset, context));
                        String title = context.getString(R.string.prefs_timezone_dialog_title);
                        AppUtils.showTimezonePicker(context, title, currentOffset, followSystem, systemOffset, systemOffsetLabel, changeHandler);
                    }
                }

                return;
            case 13:
                if(!fragment.isPremiumActive()) {
                    fragment.showErrorMessage(fragment.getString(R.string.prefs_catchup_offset));
                } else {
                    if(fragment.isAdded()) {
                        int currentOffset = StringUtils.getCatchupOffset(fragment.requireContext());
                        boolean followEpg = StringUtils.isFollowEpg(fragment.requireContext());
                        int epgOffset = EpgTimezone.getEffectiveOffsetMinutes(fragment.requireContext());
                        Context context = fragment.requireContext();
                        // The follow-EPG option's label shows the current effective EPG offset.
                        // The same picker is used as for the timezone, with the EPG offset
                        // standing in for the system one.
                        String followEpgLabel = context.getString(R.string.prefs_catchup_offset_follow_epg, EpgTimezone.formatOffsetLabel(EpgTimezone.getEffectiveOffsetMinutes(context), context));
                        context = fragment.requireContext();
                        String title = context.getString(R.string.prefs_catchup_offset);
                        AppUtils.showTimezonePicker(context, title, currentOffset, followEpg, epgOffset, followEpgLabel, new PreferencesChangeHandler(fragment, 0));
                    }

                }

                return;
            default:
                if(!fragment.isPremiumActive()) {
                    fragment.showErrorMessage(fragment.getString(R.string.prefs_static_menu_settings_title));
                } else {
                    // The static menu opens only when primaryLoader is set.
                    StaticMenuPanel panelManager = fragment.primaryLoader;
                    if(panelManager != null) {
                        panelManager.openStaticMenu();
                    }
                }

        }
    }
}
