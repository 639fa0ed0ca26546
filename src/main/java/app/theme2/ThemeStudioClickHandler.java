/*
 * Handles clicks on the theme studio screen, with the mode fixed at construction choosing the
 * action. Each action reads and writes state held by the fragment and its view model. The selector
 * dialogs report back through ThemeStudioSelectionListener, whose modes 1, 2 and 3 here mean base
 * theme, preset and player behavior. The preview builds a separate theme from the unsaved choices
 * without touching the app theme. The default branch persists the current choices and resets the
 * view model's dirty tracking.
 */
package app.theme2;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.app.Activity;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;

import app.callbacks2.DialogClickListener;
import app.content.IntKeyExtractor;
import app.sports.TargetDialogShowListener;
import app.ui.GroupFilter;
import ui.DialogUtils;

import com.albevo.wave_iptv.theme.ThemeStudioFragment;
import com.albevo.wave_iptv.theme.ThemeStudioViewModel;
import com.albevo.wave_iptv.utils.graphics.DitheredGradientDrawable;
import com.albevo.wavetvplayer.R;

import stalker.StalkerPlaylistParser;

import app.core.PanelStyle;
import app.core.PlaylistUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Click handler for the theme studio controls; {@code mode} selects which control was clicked.
 */
public final class ThemeStudioClickHandler implements View.OnClickListener {
    /**
     * Modes 0 to 7 map to base theme, swatch, player behavior, rename, preset library, save, back
     * and preview; any other value applies the theme.
     */
    public final int mode;
    public final ThemeStudioFragment fragment;

    public ThemeStudioClickHandler(ThemeStudioFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        ThemeStudioFragment themeStudioFragment = fragment;
        switch (mode) {
            case 0:
                // Without the bound mode row no selector is shown.
                if (themeStudioFragment.modeRow != null) {
                    ThemeStudioViewModel themeStudioViewModel = themeStudioFragment.viewModel;
                    ThemeMode themeMode = (ThemeMode) themeStudioViewModel.baseThemeLiveData.getValue();
                    // A null base theme falls back to DEFAULT_WAVE, so some entry is still
                    // highlighted.
                    if (themeMode == null) {
                        themeMode = ThemeMode.DEFAULT_WAVE;
                    }
                    // A CUSTOM base is shown as the mode the custom config is built on, so the
                    // highlighted row is that underlying mode.
                    if (themeMode == ThemeMode.CUSTOM) {
                        themeMode = themeStudioViewModel.getCustomThemeState().baseThemeMode;
                    }
                    ArrayList arrayList = new ArrayList();
                    ArrayList themeModesSorted = ThemeUtils.getThemeModesSorted(themeStudioFragment.requireContext());
                    // The preselected index stays 0, the first sorted mode, when the current mode
                    // is not in the list.
                    int i = 0;
                    for (int i3 = 0; i3 < themeModesSorted.size(); i3++) {
                        ThemeMode themeMode2 = (ThemeMode) themeModesSorted.get(i3);
                        if (themeMode2 == themeMode) {
                            i = i3;
                        }
                        String name = themeMode2.name();
                        String string = themeStudioFragment.getString(themeMode2.label);
                        // Each row's swatch shows the blended background color of that mode, so
                        // the picker previews the backgrounds.
                        Integer themeBackgroundPickerColor = ThemeHelper.blendedBackgroundColor(themeStudioFragment.requireContext(), themeMode2);
                        arrayList.add(new SelectorChoice(name, string, themeBackgroundPickerColor, themeMode2 == themeMode));
                    }
                    // Listener mode 1 is the base theme branch of onAction, which calls
                    // ThemeMode.valueOf on the chosen key, so keys must be enum names as built
                    // above.
                    themeStudioFragment.showSelectorDialog(R.string.theme_studio_base_theme, themeStudioFragment.modeRow, arrayList, i, new ThemeStudioSelectionListener(fragment, 1));
                    return;
                }
                return;
            case 1:
                View view2 = themeStudioFragment.swatchRow;
                ColorSwatch colorSwatch = themeStudioFragment.viewModel.getCustomThemeState().primarySwatch;
                ThemeStudioViewModel themeStudioViewModel2 = themeStudioFragment.viewModel;
                StalkerPlaylistParser swatchCallback = new StalkerPlaylistParser(themeStudioViewModel2);
                // Without the swatch row no selector is shown.
                if (view2 != null) {
                    ArrayList arrayList2 = new ArrayList();
                    // Swatches are shown in hue order from ThemeUtils.sortByHue, so the
                    // preselected index i4 refers to this sorted list, not to ColorSwatch.values()
                    // order.
                    List sortByHue = ThemeUtils.sortByHue(Arrays.asList(ColorSwatch.values()), new IntKeyExtractor(28), new GroupFilter(12));
                    int i4 = 0;
                    for (int i5 = 0; i5 < sortByHue.size(); i5++) {
                        ColorSwatch colorSwatch2 = (ColorSwatch) sortByHue.get(i5);
                        if (colorSwatch2 == colorSwatch) {
                            i4 = i5;
                        }
                        String name2 = colorSwatch2.name();
                        String string2 = themeStudioFragment.getString(colorSwatch2.labelRes);
                        Integer pickerColor = colorSwatch2.color;
                        // Each row shows the swatch's own color and is marked selected when it
                        // equals the custom config's primary swatch.
                        arrayList2.add(new SelectorChoice(name2, string2, pickerColor, colorSwatch2 == colorSwatch));
                    }
                    // The selection goes to a StalkerPlaylistParser built around the one that
                    // wraps the view model.
                    themeStudioFragment.showSelectorDialog(R.string.theme_studio_base_selector, view2, arrayList2, i4, new StalkerPlaylistParser(swatchCallback));
                    return;
                }
                return;
            case 2:
                View view3 = themeStudioFragment.behaviorRow;
                ThemeFollowMode themeFollowMode = themeStudioFragment.viewModel.getPlayerBehavior();
                ArrayList arrayList3 = new ArrayList();
                // The keys are exactly ThemeFollowMode names because the listener's default branch
                // passes them to ThemeFollowMode.valueOf.
                arrayList3.add(new SelectorChoice("FOLLOW_APP_THEME", themeStudioFragment.getString(R.string.theme_player_behavior_follow), null, themeFollowMode == ThemeFollowMode.FOLLOW_APP_THEME));
                String string3 = themeStudioFragment.getString(R.string.theme_player_behavior_custom);
                ThemeFollowMode themeFollowMode2 = ThemeFollowMode.CUSTOM_OVERRIDE;
                int i6 = 0;
                arrayList3.add(new SelectorChoice("CUSTOM_OVERRIDE", string3, null, themeFollowMode == themeFollowMode2));
                // Index 1 is preselected only for CUSTOM_OVERRIDE; FOLLOW_APP_THEME and a null
                // behavior both start at index 0.
                if (themeFollowMode == themeFollowMode2) {
                    i6 = 1;
                }
                // Listener mode 3 falls into the default branch of onAction, which sets the player
                // behavior.
                themeStudioFragment.showSelectorDialog(R.string.theme_studio_player_behavior, view3, arrayList3, i6, new ThemeStudioSelectionListener(fragment, 3));
                return;
            case 3:
                themeStudioFragment.showRenameDialog(themeStudioFragment.renameButton);
                return;
            case 4:
                Button button = themeStudioFragment.importButton;
                List list = (List) themeStudioFragment.viewModel.presetListLiveData.getValue();
                // A null or empty preset list shows a toast instead of the library dialog.
                if (list != null && !list.isEmpty()) {
                    ArrayList arrayList4 = new ArrayList();
                    String str = themeStudioFragment.viewModel.activePresetKey;
                    int i7 = 0;
                    for (int i8 = 0; i8 < list.size(); i8++) {
                        ThemePreset themePreset = (ThemePreset) list.get(i8);
                        // Presets are matched to the active one by id; with no active key nothing
                        // matches and index 0 is preselected.
                        boolean equals = TextUtils.equals(str, themePreset.id);
                        if (equals) {
                            i7 = i8;
                        }
                        // Each preset row is keyed by its id, which the listener's preset branch
                        // looks up again, and is colored by its config's primary swatch.
                        arrayList4.add(new SelectorChoice(themePreset.id, themePreset.name, themePreset.config.primarySwatch.color, equals));
                    }
                    // With no import button as anchor nothing is shown, even though choices were
                    // built.
                    if (button != null) {
                        // Listener mode 2 is the preset branch of onAction, which loads the chosen
                        // preset into the view model.
                        themeStudioFragment.showSelectorDialog(R.string.theme_studio_library_title, button, arrayList4, i7, new ThemeStudioSelectionListener(fragment, 2));
                        return;
                    }
                    return;
                }
                PlaylistUtils.makeWaveToast(themeStudioFragment.requireContext(), themeStudioFragment.getString(R.string.theme_studio_empty_presets), 0).show();
                return;
            case 5:
                String presetName = ThemeStudioFragment.getPresetName(themeStudioFragment.viewModel.getCustomThemeState());
                // An empty name blocks saving: a hint toast is shown and the rename dialog opens
                // when its button exists.
                if (TextUtils.isEmpty(presetName)) {
                    PlaylistUtils.makeWaveToast(themeStudioFragment.requireContext(), themeStudioFragment.getString(R.string.theme_studio_custom_name_hint), 0).show();
                    if (themeStudioFragment.renameButton != null) {
                        themeStudioFragment.showRenameDialog(themeStudioFragment.renameButton);
                        return;
                    }
                    return;
                }
                // The first preset whose name equals the new name ignoring case is the clash
                // candidate, so "night" clashes with a saved "Night".
                List list2 = (List) themeStudioFragment.viewModel.presetListLiveData.getValue();
                ThemePreset themePreset2 = null;
                if (list2 != null) {
                    Iterator it = list2.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        ThemePreset themePreset3 = (ThemePreset) it.next();
                        if (presetName.equalsIgnoreCase(themePreset3.name)) {
                            themePreset2 = themePreset3;
                            break;
                        }
                    }
                }
                ThemeStudioViewModel themeStudioViewModel3 = themeStudioFragment.viewModel;
                // The save target key is the clashing preset's id when one exists, else the active
                // preset key, else null for a new preset.
                String str2 = null;
                if (themePreset2 != null) {
                    String str3 = themeStudioViewModel3.activePresetKey;
                    str2 = TextUtils.equals(themePreset2.id, str3) ? str3 : themePreset2.id;
                } else if (!TextUtils.isEmpty(themeStudioViewModel3.activePresetKey)) {
                    str2 = themeStudioFragment.viewModel.activePresetKey;
                }
                // Saving is immediate when there is no clash or the clash is the active preset
                // itself; for example, with active key "a" and a saved preset of the same name
                // with id "b", the overwrite prompt is shown instead.
                if (themePreset2 == null || TextUtils.equals(themePreset2.id, themeStudioFragment.viewModel.activePresetKey)) {
                    themeStudioFragment.savePreset(presetName, str2);
                    return;
                }
                androidx.appcompat.app.AlertDialog.Builder builder = DialogUtils.createBuilder(themeStudioFragment.requireContext());
                builder.setTitle(R.string.theme_studio_overwrite_title);
                builder.setMessage(themeStudioFragment.getString(R.string.theme_studio_overwrite_message, presetName));
                // Confirming passes the name and target key to DialogClickListener; cancelling
                // leaves everything unchanged.
                DialogUtils.buildDialog(builder.setNegativeButton(android.R.string.cancel, null).setPositiveButton(R.string.theme_studio_overwrite_confirm, new DialogClickListener(themeStudioFragment, presetName, str2)), null).show();
                return;
            case 6:
                // Routes through the activity's back dispatcher so registered back callbacks run
                // as for a hardware back press.
                themeStudioFragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
                return;
            case 7:
                Button button2 = themeStudioFragment.previewButton;
                // The preview needs a context and activity, so nothing happens once the fragment
                // is detached.
                if (themeStudioFragment.isAdded()) {
                    View inflate = LayoutInflater.from(themeStudioFragment.createThemedContext()).inflate(R.layout.view_theme_preview_card, null, false);
                    ThemeMode themeMode3 = (ThemeMode) themeStudioFragment.viewModel.baseThemeLiveData.getValue();
                    if (themeMode3 == null) {
                        themeMode3 = ThemeMode.DEFAULT_WAVE;
                    }
                    ThemeConfig customThemeState = themeStudioFragment.viewModel.getCustomThemeState();
                    // A fresh wrapper over AppTheme gets the studio's unsaved choices applied to
                    // its own Theme, leaving the app's theme untouched.
                    ContextThemeWrapper themedContext = new ContextThemeWrapper(themeStudioFragment.requireContext(), R.style.AppTheme);
                    Resources.Theme theme = themedContext.getTheme();
                    ThemeMode themeMode4 = ThemeMode.CUSTOM;
                    // A CUSTOM base becomes a custom override of the config's base mode with a
                    // custom swatch; any other mode follows the app with the config's primary
                    // swatch.
                    ThemeHelper.applyResolvedTheme(theme, themeMode3 == themeMode4 ? ThemeModeOption.ofCustomOverride(customThemeState.baseThemeMode) : ThemeModeOption.ofFollowingApp(themeMode3), themeMode3 == themeMode4 ? ThemeOption.ofCustom(customThemeState.primarySwatch) : ThemeOption.ofFollowingApp(customThemeState.primarySwatch), customThemeState);
                    View findViewById = inflate.findViewById(R.id.layoutThemePreviewCanvas);
                    View findViewById2 = inflate.findViewById(R.id.layoutThemePreviewMenuItem);
                    View findViewById3 = inflate.findViewById(R.id.layoutThemePreviewSettingsRow);
                    Button button3 = (Button) inflate.findViewById(R.id.btnThemePreviewPrimary);
                    Button button4 = (Button) inflate.findViewById(R.id.btnThemePreviewSecondary);
                    TextView textView = (TextView) inflate.findViewById(R.id.tvThemePreviewChip);
                    View findViewById4 = inflate.findViewById(R.id.layoutThemePreviewSearch);
                    View findViewById5 = inflate.findViewById(R.id.layoutThemePreviewMyWave);
                    View findViewById6 = inflate.findViewById(R.id.layoutThemePreviewEpg);
                    View findViewById7 = inflate.findViewById(R.id.layoutThemePreviewPlayer);
                    View findViewById8 = inflate.findViewById(R.id.layoutThemePreviewDialog);
                    // These attributes are resolved after applyResolvedTheme, so they carry the
                    // previewed choices; resolving earlier would give plain AppTheme colors.
                    int resolveColorAttr = ThemeHelper.resolveColorAttr(R.attr.waveColorPrimary, themedContext);
                    int resolveColorAttr2 = ThemeHelper.resolveColorAttr(R.attr.waveColorPrimaryDark, themedContext);
                    int resolveColorAttr3 = ThemeHelper.resolveColorAttr(R.attr.waveColorSettingsCardBackground, themedContext);
                    int resolveColorAttr4 = ThemeHelper.resolveColorAttr(R.attr.waveColorSettingsFocusBorder, themedContext);
                    int resolveColorAttr5 = ThemeHelper.resolveColorAttr(R.attr.waveColorNavigatorItemFocusedBg, themedContext);
                    int resolveColorAttr6 = ThemeHelper.resolveColorAttr(R.attr.waveColorNavigatorItemSelectedBg, themedContext);
                    int resolveColorAttr7 = ThemeHelper.resolveColorAttr(R.attr.waveColorTextPrimary, themedContext);
                    int resolveColorAttr8 = ThemeHelper.resolveColorAttr(R.attr.waveColorTextSecondary, themedContext);
                    int resolveColorAttr9 = ThemeHelper.resolveColorAttr(R.attr.waveColorSettingsFocusBackground, themedContext);
                    // The canvas runs from primary to primary dark, top to bottom, with 18 dp
                    // corners.
                    GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{resolveColorAttr, resolveColorAttr2});
                    gradientDrawable.setCornerRadius(themeStudioFragment.dpToPx(18.0f));
                    gradientDrawable.setDither(true);
                    Drawable wrap = DitheredGradientDrawable.wrap(gradientDrawable);
                    findViewById.setBackground(wrap);
                    GradientDrawable gradientDrawable2 = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{resolveColorAttr5, resolveColorAttr6});
                    gradientDrawable2.setCornerRadius(themeStudioFragment.dpToPx(10.0f));
                    gradientDrawable2.setDither(true);
                    // The stroke is at least 1 px even when the 1 dp width rounds to 0 on a
                    // low-density screen.
                    gradientDrawable2.setStroke(Math.max(1, Math.round(themeStudioFragment.dpToPx(1))), resolveColorAttr4);
                    Drawable wrap2 = DitheredGradientDrawable.wrap(gradientDrawable2);
                    findViewById2.setBackground(wrap2);
                    Drawable createRoundedDrawable = themeStudioFragment.createRoundedDrawable(resolveColorAttr3, 10.0f, resolveColorAttr4, 1);
                    findViewById3.setBackground(createRoundedDrawable);
                    // Drawables are loaded through the preview context so any theme attributes
                    // they reference resolve against the previewed theme.
                    Drawable loadDrawable = themeStudioFragment.loadDrawable(themedContext, R.drawable.search_view_background);
                    findViewById4.setBackground(loadDrawable);
                    Drawable loadDrawable2 = themeStudioFragment.loadDrawable(themedContext, R.drawable.tv_my_wave_card_surface_background);
                    findViewById5.setBackground(loadDrawable2);
                    Drawable loadDrawable3 = themeStudioFragment.loadDrawable(themedContext, R.drawable.programguide_channel_item_background);
                    findViewById6.setBackground(loadDrawable3);
                    Drawable loadDrawable4 = themeStudioFragment.loadDrawable(themedContext, R.drawable.dialog_background);
                    findViewById8.setBackground(loadDrawable4);
                    // The player block uses the base mode's panel style; when that mode is CUSTOM,
                    // it is CUSTOM's own panel style.
                    PanelStyle panelStyle = themeMode3.panelStyle;
                    int[] iArr = panelStyle.colors;
                    // Cloning gives the drawable its own color array, separate from the one held
                    // by the panel style.
                    int[] iArr2 = iArr.clone();
                    GradientDrawable.Orientation orientation = panelStyle.orientation;
                    int[] iArr3 = iArr2.clone();
                    GradientDrawable gradientDrawable3 = new GradientDrawable(orientation, iArr3);
                    gradientDrawable3.setCornerRadius(themeStudioFragment.dpToPx(12.0f));
                    gradientDrawable3.setDither(true);
                    int i9 = panelStyle.borderColor;
                    // A border is drawn only for a color with nonzero alpha, about 1 dp wide; at
                    // density 2.625 it rounds to 3 px, and never below 1 px.
                    if (Color.alpha(i9) > 0) {
                        int max = Math.max(1, Math.round(themedContext.getResources().getDisplayMetrics().density));
                        gradientDrawable3.setStroke(max, i9);
                    }
                    Drawable wrap3 = DitheredGradientDrawable.wrap(gradientDrawable3);
                    findViewById7.setBackground(wrap3);
                    Drawable loadDrawable5 = themeStudioFragment.loadDrawable(themedContext, R.drawable.action_button_background);
                    button3.setBackground(loadDrawable5);
                    Drawable loadDrawable6 = themeStudioFragment.loadDrawable(themedContext, R.drawable.button_secondary_background_v2);
                    button4.setBackground(loadDrawable6);
                    button3.setTextColor(ContextCompat.getColorStateList(themedContext, R.color.action_button_content));
                    button4.setTextColor(resolveColorAttr7);
                    Drawable createRoundedDrawable2 = themeStudioFragment.createRoundedDrawable(resolveColorAttr9, 18.0f, resolveColorAttr4, 1);
                    textView.setBackground(createRoundedDrawable2);
                    textView.setTextColor(resolveColorAttr7);
                    TextView textView2 = (TextView) inflate.findViewById(R.id.tvThemePreviewMenuItem);
                    TextView textView3 = (TextView) inflate.findViewById(R.id.tvThemePreviewSettingsRow);
                    TextView textView4 = (TextView) inflate.findViewById(R.id.tvThemePreviewSearch);
                    TextView textView5 = (TextView) inflate.findViewById(R.id.tvThemePreviewMyWave);
                    TextView textView6 = (TextView) inflate.findViewById(R.id.tvThemePreviewEpg);
                    TextView textView7 = (TextView) inflate.findViewById(R.id.tvThemePreviewPlayer);
                    TextView textView8 = (TextView) inflate.findViewById(R.id.tvThemePreviewDialog);
                    // The menu item text stays white whatever the theme, since it sits on the
                    // focused gradient.
                    textView2.setTextColor(Color.WHITE);
                    textView3.setTextColor(resolveColorAttr7);
                    // The search hint uses the secondary text color; the other labels use the
                    // primary one.
                    textView4.setTextColor(resolveColorAttr8);
                    textView5.setTextColor(resolveColorAttr7);
                    textView6.setTextColor(resolveColorAttr7);
                    textView7.setTextColor(resolveColorAttr7);
                    textView8.setTextColor(resolveColorAttr7);
                    ContextThemeWrapper dialogContext = DialogUtils.createThemedDialog(0, themeStudioFragment.requireContext());
                    // The dialog uses a transparent theme so the inflated card supplies its own
                    // look.
                    AlertDialog buildAppDialog = DialogUtils.buildAppDialog(new AlertDialog.Builder(dialogContext, R.style.TransparentDialogTheme).setView(inflate), new TargetDialogShowListener(null, 11));
                    // On dismiss, listener mode 0 posts an action to the preview button.
                    DialogUtils.setDismissCallback(buildAppDialog, new ThemeStudioDismissListener(themeStudioFragment, button2, 0));
                    buildAppDialog.show();
                    // Width fitting comes after show().
                    themeStudioFragment.fitDialogWidth(buildAppDialog);
                    return;
                }
                return;
            default:
                // Applying requires an attached fragment because it sets the activity result and
                // shows a toast.
                if (themeStudioFragment.isAdded()) {
                    ThemeStudioViewModel themeStudioViewModel4 = themeStudioFragment.viewModel;
                    ThemeModeOption themeModeOption = themeStudioViewModel4.getPalette();
                    ThemeOption themeOption = (ThemeOption) themeStudioViewModel4.swatchLiveData.getValue();
                    // A missing swatch falls back to the follow-app SLATE_CYAN swatch, matching
                    // ThemePreset's default.
                    ThemeOption value = themeOption == null ? ThemeOption.ofFollowingApp(ColorSwatch.SLATE_CYAN) : themeOption;
                    themeStudioViewModel4.getPlayerBehavior();
                    // Persists the mode, swatch, custom config and active preset key as the app's
                    // theme selection.
                    ThemeUtils.saveThemeSelection(themeStudioViewModel4.getApplication(), themeModeOption, value, themeStudioViewModel4.getCustomThemeState(), themeStudioViewModel4.activePresetKey);
                    String str4 = themeStudioViewModel4.activePresetKey;
                    // Resets the baseline key and fingerprint to what was just saved, so
                    // refreshDirtyState compares later edits against the applied state.
                    themeStudioViewModel4.originalPresetKey = str4;
                    themeStudioViewModel4.lastFingerprint = themeStudioViewModel4.buildFingerprint(str4);
                    themeStudioViewModel4.dirtyLiveData.setValue(Boolean.FALSE);
                    // The preset list is reloaded from storage so the library reflects what was
                    // just saved.
                    themeStudioViewModel4.presetListLiveData.setValue(ThemeUtils.loadThemePresets(themeStudioViewModel4.getApplication()));
                    // RESULT_OK tells the launching activity the theme changed.
                    themeStudioFragment.requireActivity().setResult(Activity.RESULT_OK);
                    PlaylistUtils.makeWaveToast(themeStudioFragment.requireContext(), themeStudioFragment.getString(R.string.theme_studio_apply_success), 0).show();
                    return;
                }
                return;
        }
    }
}
