/*
 * Builds the theme studio screen on top of the activity-scoped ThemeStudioViewModel. onViewCreated
 * inflates three token rows (base theme, selector swatch and player behavior), wires them and the
 * action buttons to ThemeStudioClickHandler instances and observes the view model's LiveData.
 * refreshLabels reads the view model and redraws the rows, name, status and button states, using
 * bindTokenRow for each row. The selector and rename dialogs are built here and hand their results
 * to listener objects. savePreset writes presets to SharedPreferences and then updates the view
 * model's active key, preset list and dirty flag.
 */
package com.albevo.wave_iptv.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.protobuf.ThrowHelper;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;
import com.albevo.wavetvplayer.R;


import androidx.appcompat.app.AlertDialog;

import app.epg3.AppUtils;
import app.epg3.EditTextShowListener;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

import app.sports.TargetDialogShowListener;
import app.sports.DismissHandler;
import app.sports.ViewClickDispatcher;

import app.theme2.ActionListener;
import app.theme2.ColorSwatch;
import app.theme2.DispatchAdapter;
import app.theme2.RevealOnShowListener;
import app.theme2.SelectorChoice;
import app.theme2.ThemeConfig;
import app.theme2.ThemeFollowMode;
import app.theme2.ThemeHelper;
import app.theme2.ThemeMode;
import app.theme2.ThemeModeOption;
import app.theme2.ThemeOption;
import app.theme2.ThemeOptionAdapter;
import app.theme2.ThemePreset;
import app.theme2.ThemeStudioClickHandler;
import app.theme2.ThemeStudioDismissListener;
import app.theme2.ThemeStudioObserver;
import app.theme2.ThemeStudioSelectionListener;
import app.theme2.ThemeUtils;

import ui.DialogUtils;

import app.core.PlaylistUtils;


import androidx.appcompat.view.ContextThemeWrapper;
import androidx.lifecycle.ViewModelProvider;

public class ThemeStudioFragment extends Fragment {
    /**
     * Obtained in onViewCreated from the activity's ViewModelStore, so it is the same instance the
     * host activity holds; it is null until then.
     */
    public ThemeStudioViewModel viewModel;

    /**
     * A single background thread owned by the fragment instance rather than by its view; it is
     * shut down in onDestroy.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Posts work onto the main thread, where view updates and LiveData setValue must run.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * These rows are recreated in every onViewCreated and cleared in onDestroyView, so code that
     * runs late must tolerate null; bindTokenRow does.
     */
    public View modeRow;
    public View swatchRow;
    public View behaviorRow;
    public LinearLayout modesContainer;
    public LinearLayout swatchesContainer;
    public LinearLayout playerBehaviorContainer;
    public TextView nameValueView;
    public TextView statusValueView;
    public Button renameButton;
    public Button importButton;
    public Button exportButton;
    public Button resetButton;
    public Button previewButton;
    public Button applyButton;

    /**
     * Activity-result launchers have to be registered before the fragment is created, which is why
     * this happens in the constructor. Both registrations deliver to a
     * ThemeStudioSelectionListener with code 0.
     */
    public ThemeStudioFragment() {
        registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.OpenDocument(), new ThemeStudioSelectionListener(this, 0));
        registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.GetContent(), new ThemeStudioSelectionListener(this, 0));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates through a clone of the inflater bound to the themed context, so the layout
        // resolves its attributes against the app theme set up in createThemedContext.
        return inflater.cloneInContext(createThemedContext())
                .inflate(R.layout.fragment_theme_studio, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to requireActivity(), not to this fragment, and stored under the same default key
        // the activity uses, so the two share state; the activity's discard check depends on this.
        ViewModelProvider provider = new ViewModelProvider(
                requireActivity().getViewModelStore(),
                requireActivity().getDefaultViewModelProviderFactory(),
                requireActivity().getDefaultViewModelCreationExtras()
        );
        KClass kotlinClass = JvmClassMappingKt.getKotlinClass(ThemeStudioViewModel.class);
        String qualifiedName = kotlinClass.getQualifiedName();
        if (qualifiedName == null) {
            ThrowHelper.throwIllegalArgument("Local and anonymous classes can not be ViewModels");
            return;
        }
        // Resolve the view model under ViewModelProvider's default key
        viewModel = provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName),
                ThemeStudioViewModel.class);

        modesContainer = view.findViewById(R.id.containerThemeModes);
        nameValueView = view.findViewById(R.id.tvThemeStudioNameValue);
        statusValueView = view.findViewById(R.id.tvThemeStudioStatusValue);
        swatchesContainer = view.findViewById(R.id.containerThemeSwatches);
        playerBehaviorContainer = view.findViewById(R.id.containerThemePlayerBehavior);
        renameButton = view.findViewById(R.id.btnThemeRename);
        importButton = view.findViewById(R.id.btnThemeImport);
        exportButton = view.findViewById(R.id.btnThemeExport);
        resetButton = view.findViewById(R.id.btnThemeReset);
        previewButton = view.findViewById(R.id.btnThemePreview);
        applyButton = view.findViewById(R.id.btnThemeApply);

        LayoutInflater infl = LayoutInflater.from(createThemedContext());
        // Each container is emptied first so that a recreated view holds exactly one row. The row
        // is inflated with attachToRoot false and then added explicitly.
        modesContainer.removeAllViews();
        modeRow = infl.inflate(R.layout.item_theme_token_row, modesContainer, false);
        // Each row and button gets a ThemeStudioClickHandler bound to this fragment with its own
        // code: 0 for the base theme row, 1 for the swatch row, 2 for the behavior row, and 3 to 8
        // for rename, import, export, reset, preview and apply.
        modeRow.setOnClickListener(new ThemeStudioClickHandler(this, 0));
        modesContainer.addView(modeRow);

        infl = LayoutInflater.from(createThemedContext());
        playerBehaviorContainer.removeAllViews();
        behaviorRow = infl.inflate(R.layout.item_theme_token_row, playerBehaviorContainer, false);
        behaviorRow.setOnClickListener(new ThemeStudioClickHandler(this, 2));
        playerBehaviorContainer.addView(behaviorRow);
        // findViewById returns null when a button is not in the inflated layout, so each listener
        // is attached only when its button is found.
        if (renameButton != null) {
            renameButton.setOnClickListener(new ThemeStudioClickHandler(this, 3));
        }
        if (importButton != null) {
            importButton.setOnClickListener(new ThemeStudioClickHandler(this, 4));
        }
        if (exportButton != null) {
            exportButton.setOnClickListener(new ThemeStudioClickHandler(this, 5));
        }
        if (resetButton != null) {
            resetButton.setOnClickListener(new ThemeStudioClickHandler(this, 6));
        }
        if (previewButton != null) {
            previewButton.setOnClickListener(new ThemeStudioClickHandler(this, 7));
        }
        if (applyButton != null) {
            applyButton.setOnClickListener(new ThemeStudioClickHandler(this, 8));
        }

        infl = LayoutInflater.from(createThemedContext());
        swatchesContainer.removeAllViews();
        swatchRow = infl.inflate(R.layout.item_theme_token_row, swatchesContainer, false);
        swatchRow.setOnClickListener(new ThemeStudioClickHandler(this, 1));
        swatchesContainer.addView(swatchRow);

        // The observers are tied to the view lifecycle, so they stop at onDestroyView and are
        // registered again with the next view; each ThemeStudioObserver gets its own code.
        viewModel.baseThemeLiveData.observe(getViewLifecycleOwner(), new ThemeStudioObserver(this, 2));
        viewModel.customThemeLiveData.observe(getViewLifecycleOwner(), new ThemeStudioObserver(this, 3));
        viewModel.playerBehaviorLiveData.observe(getViewLifecycleOwner(), new ThemeStudioObserver(this, 4));
        viewModel.dirtyLiveData.observe(getViewLifecycleOwner(), new ThemeStudioObserver(this, 0));
        viewModel.presetListLiveData.observe(getViewLifecycleOwner(), new ThemeStudioObserver(this, 1));
        // Draws the current state right away instead of waiting for an observer callback.
        refreshLabels();
    }

    @Override
    public final void onDestroy() {
        // Interrupts any running task and drops queued ones; an executor cannot be restarted once
        // it is shut down.
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        // The fragment can outlive its view, so view references are dropped here; refreshLabels
        // and bindTokenRow return early when the view or a row is missing.
        modeRow = null;
        swatchRow = null;
        behaviorRow = null;
        renameButton = null;
        importButton = null;
        exportButton = null;
        resetButton = null;
        previewButton = null;
        applyButton = null;
        super.onDestroyView();
    }

    /**
     * Shows options in a transparent list dialog. The chosen option travels in a one-element
     * holder, and the dismiss handler gets the anchor view, that holder and the caller's listener.
     */
    public final void showSelectorDialog(int titleRes,
                                         View anchorView,
                                         ArrayList options,
                                         int selectedIndex,
                                         ActionListener listener) {
        // requireContext below throws when the fragment is not attached, for example when a click
        // arrives after the fragment was removed.
        if (!isAdded()) {
            return;
        }
        View dialogView = LayoutInflater.from(requireContext())
                .inflate(R.layout.dialog_custom_selector, null, false);

        TextView dialogTitle = dialogView.findViewById(R.id.dialog_title);
        RecyclerView rvOptions = dialogView.findViewById(R.id.dialog_recycler_view);

        dialogTitle.setText(titleRes);

        requireContext();
        StickyFocusLinearLayoutManager lm = new StickyFocusLinearLayoutManager();
        lm.stickyEnabled = true;

        lm.setEdgeItemCount(1);

        lm.setAnchorRatio(0.5f);

        lm.smoothScrollEnabled = true;
        lm.smoothScrollWhenFocused = false;
        rvOptions.setLayoutManager(lm);
        // A one-element array used as a mutable holder. The same array is given to DispatchAdapter
        // and to DismissHandler, so a value stored through one is visible through the other.
        SelectorChoice[] chosenOption = new SelectorChoice[1];
        // Receives the list and selectedIndex, and is passed to buildAppDialog wrapped in
        // TargetDialogShowListener with code 11.
        RevealOnShowListener showListener = new RevealOnShowListener(this, rvOptions, selectedIndex);
        ContextThemeWrapper themedContext = DialogUtils.createThemedDialog(0,
                requireContext());

        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext, R.style.TransparentDialogTheme);
        builder.setView(dialogView);
        AlertDialog dialog =
                DialogUtils.buildAppDialog(
                        builder,
                        new TargetDialogShowListener(showListener, 11)
                );
        DismissHandler dismissHandler = new DismissHandler(this, anchorView, chosenOption, listener);
        // The dismiss callback is set before show, so no dismissal happens without it.
        DialogUtils.setDismissCallback(dialog, dismissHandler);
        DispatchAdapter adapter =
                new DispatchAdapter(chosenOption, dialog, 2);
        // The option adapter hands clicks to DispatchAdapter, which shares the holder and the
        // dialog and uses code 2.
        rvOptions.setAdapter(new ThemeOptionAdapter(options, adapter, false));
        dialog.show();
        // The width is set after show, because showing the dialog lays out its window at the
        // theme's default size.
        fitDialogWidth(dialog);
    }

    /**
     * Sizes the dialog window to 85% of the display width with a wrap-content height; for example,
     * a display 1920 px wide gives (int)(1920 × 0.85) = 1632 px. Nothing happens when the window
     * or the activity is gone.
     */
    public final void fitDialogWidth(AlertDialog dialog) {
        Window window = dialog.getWindow();
        if (window == null || getActivity() == null) {
            return;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        window.setLayout((int) (metrics.widthPixels * 0.85f), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Converts dp using the current display density; for example, 8 dp at density 2.0 is 16 px.
     * The fragment must be attached.
     */
    public final float dpToPx(float dp) {
        return dp * requireContext().getResources().getDisplayMetrics().density;
    }

    /**
     * Opens a text input prefilled with the current trimmed preset name, with the cursor at its
     * end, and returns without doing anything when the fragment is detached.
     */
    public final void showRenameDialog(View anchorView) {
        if (!isAdded()) {
            return;
        }
        Context ctx = requireContext();
        View dialogView = LayoutInflater.from(ctx)
                .inflate(R.layout.dialog_theme_name_input, null, false);
        TextInputLayout nameInputLayout = dialogView.findViewById(R.id.textInputLayout);
        TextInputEditText nameInput = dialogView.findViewById(R.id.editThemeStudioNameDialog);
        String currentName = getPresetName(viewModel.getCustomThemeState());
        nameInput.setText(currentName == null ? "" : currentName);
        if (nameInput.getText() != null) {
            nameInput.setSelection(nameInput.getText().length());
        }
        AlertDialog.Builder dialogBuilder = DialogUtils.createBuilder(ctx);
        dialogBuilder.setTitle(R.string.theme_studio_custom_name);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setNegativeButton(android.R.string.cancel, null);
        // OK gets a null listener only so that the button is created; its real handler is set
        // after show.
        dialogBuilder.setPositiveButton(android.R.string.ok, null);
        AlertDialog dialog = DialogUtils.buildDialog(dialogBuilder, new EditTextShowListener(nameInput, 1));
        DialogUtils.setDismissCallback(dialog, new ThemeStudioDismissListener(this, anchorView, 1));
        dialog.show();
        // -1 is DialogInterface.BUTTON_POSITIVE, and buttons exist only after show. Replacing the
        // button view's click listener stops AlertDialog from closing itself on OK, so what
        // happens next is left to the ViewClickDispatcher, which is given the input, its layout
        // and the dialog.
        Button okButton = dialog.getButton(-1);
        okButton.setOnClickListener(new ViewClickDispatcher(14, this, nameInput, nameInputLayout, dialog));
    }

    /**
     * Saves the current palette, swatch and custom config as a preset called name. With
     * editingPresetId, that preset is updated; without it, a saved preset whose name matches
     * case-insensitively is updated; otherwise a new preset is created. It must run on the main
     * thread because it sets LiveData values and shows a toast.
     */
    public final void savePreset(String name, String editingPresetId) {
        ThemeStudioViewModel vm = viewModel;
        Context ctx = vm.getApplication();

        ThemeModeOption palette = vm.getPalette();
        ThemeOption playerBehavior = (ThemeOption) vm.swatchLiveData.getValue();
        if (playerBehavior == null) {
            // The same default the view model's fingerprint uses when no swatch is set.
            playerBehavior = ThemeOption.ofFollowingApp(ColorSwatch.SLATE_CYAN);
        }
        vm.getPlayerBehavior();
        ThemeConfig themeConfig = vm.getCustomThemeState();
        // This list is the one written back; the lookup below loads the presets separately and
        // works on a copy of the match.
        ArrayList<ThemePreset> presets = ThemeUtils.loadThemePresets(ctx);
        ThemePreset preset;
        if (TextUtils.isEmpty(editingPresetId)) {
            // Without an id, reuse a saved preset that already carries this name
            preset = null;
            ArrayList<ThemePreset> savedPresets = ThemeUtils.loadThemePresets(ctx);
            for (int i = 0; i < savedPresets.size(); i++) {
                ThemePreset candidate = savedPresets.get(i);
                if (name.equalsIgnoreCase(candidate.name)) {
                    preset = candidate.copy();
                    break;
                }
            }
        } else {
            preset = ThemeUtils.findPresetById(ctx, editingPresetId);
        }
        // Only a new preset gets createdAt here; an updated preset keeps the createdAt and id it
        // was loaded with.
        boolean isNew = preset == null;
        if (preset == null) {
            preset = new ThemePreset();
            preset.createdAt = System.currentTimeMillis();
        }
        preset.name = name.trim();
        preset.themeSelection = palette.copy();
        preset.selectorSelection = playerBehavior.copy();
        preset.playerAppearanceMode = ThemeFollowMode.FOLLOW_APP_THEME;
        // The config goes through finalizeConfig before it is stored, and each stored value comes
        // from copy() rather than being the view model's own object.
        preset.config = ThemeUtils.finalizeConfig(ctx, themeConfig).copy();
        preset.updatedAt = System.currentTimeMillis();
        // A new preset goes to the front of the list. An existing one replaces the entry with the
        // same id in place, and if no entry has that id, the list is written back unchanged.
        if (isNew) {
            presets.add(0, preset.copy());
        } else {
            for (int i = 0; i < presets.size(); i++) {
                if (preset.id.equals(presets.get(i).id)) {
                    presets.set(i, preset.copy());
                    break;
                }
            }
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background;
        // the whole list is serialized again under one key.
        ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                .edit()
                .putString("wave_theme_presets_json", ThemeUtils.serializePresets(presets))
                .apply();
        // lastFingerprint and originalPresetKey are left as they are, so refreshDirtyState still
        // reports a change whenever this id differs from the preset that was active at the start.
        vm.activePresetKey = preset.copy().id;
        vm.presetListLiveData.setValue(ThemeUtils.loadThemePresets(vm.getApplication()));
        vm.refreshDirtyState();
        PlaylistUtils.makeWaveToast(
                requireContext(),
                getString(R.string.theme_studio_preset_saved_success),
                Toast.LENGTH_SHORT
        ).show();
    }

    /**
     * Redraws the labels, the three token rows and the button states from the view model, and
     * returns when the fragment is detached or its view is gone.
     */
    public final void refreshLabels() {
        if (!isAdded() || getView() == null) {
            return;
        }

        ThemeStudioViewModel vm = viewModel;
        ThemeMode baseTheme = (ThemeMode) vm.baseThemeLiveData.getValue();
        if (baseTheme == null) {
            baseTheme = ThemeMode.DEFAULT_WAVE;
        }
        ThemeConfig config = vm.getCustomThemeState();
        // CUSTOM is shown through the custom config's own base mode: a CUSTOM base whose config is
        // based on DEFAULT_WAVE shows DEFAULT_WAVE's label and colour.
        if (baseTheme == ThemeMode.CUSTOM) {
            baseTheme = config.baseThemeMode;
        }
        bindTokenRow(
                modeRow,
                R.string.theme_studio_base_theme,
                getString(baseTheme.label),
                ThemeHelper.blendedBackgroundColor(requireContext(), baseTheme)
        );
        String baseThemeValue;
        if (nameValueView != null) {
            baseThemeValue = getPresetName(config);
            // A name that is empty or only whitespace shows the hint text instead.
            nameValueView.setText(TextUtils.isEmpty(baseThemeValue)
                    ? getString(R.string.theme_studio_custom_name_hint)
                    : baseThemeValue);
        }
        if (renameButton != null) {
            renameButton.setText(TextUtils.isEmpty(getPresetName(config))
                    ? R.string.theme_studio_custom_name
                    : R.string.theme_studio_rename_preset);
        }
        if (statusValueView != null) {
            Boolean dirty = (Boolean) vm.dirtyLiveData.getValue();
            // A null dirty value counts as synced, and either status string is formatted with the
            // preset name or the hint.
            int statusRes = dirty != null && dirty.booleanValue()
                    ? R.string.theme_studio_status_dirty
                    : R.string.theme_studio_status_synced;
            baseThemeValue = getPresetName(config);
            statusValueView.setText(
                    getString(
                            statusRes,
                            TextUtils.isEmpty(baseThemeValue)
                                    ? getString(R.string.theme_studio_custom_name_hint)
                                    : baseThemeValue
                    )
            );
        }
        // Import is always enabled. Export needs a named preset and is shown at 55% opacity
        // otherwise.
        boolean hasPresetName = !TextUtils.isEmpty(getPresetName(config));
        if (importButton != null) {
            importButton.setEnabled(true);
            importButton.setAlpha(1.0f);
        }
        if (exportButton != null) {
            exportButton.setEnabled(hasPresetName);
            exportButton.setAlpha(hasPresetName ? 1.0f : 0.55f);
        }
        bindTokenRow(
                swatchRow,
                R.string.theme_studio_base_selector,
                getString(config.primarySwatch.labelRes),
                config.primarySwatch.color
        );
        // The behavior row shows the custom label only for CUSTOM_OVERRIDE, and its swatch takes
        // the action-button colour of the custom config.
        ThemeFollowMode behavior = vm.getPlayerBehavior();
        bindTokenRow(
                behaviorRow,
                R.string.theme_studio_player_behavior,
                getString(behavior == ThemeFollowMode.CUSTOM_OVERRIDE
                        ? R.string.theme_player_behavior_custom
                        : R.string.theme_player_behavior_follow),
                vm.getCustomThemeState().actionButtonSwatch.color
        );
    }

    /**
     * Fills one token row with a label, a value, a round colour swatch and a tinted chevron. It
     * returns early for a null row, which is the state between onDestroyView and the next
     * onViewCreated.
     */
    public final void bindTokenRow(View row, int labelRes, String valueText, int swatchColor) {
        if (row == null) {
            return;
        }
        Context ctx = requireContext();
        TextView labelView = row.findViewById(R.id.tvThemeTokenLabel);
        TextView valueView = row.findViewById(R.id.tvThemeTokenValue);
        View swatchView = row.findViewById(R.id.viewThemeTokenSwatch);
        ImageView chevronView = row.findViewById(R.id.ivThemeTokenChevron);
        labelView.setText(labelRes);
        valueView.setText(valueText);
        GradientDrawable swatchDrawable = new GradientDrawable();
        swatchDrawable.setShape(GradientDrawable.OVAL);
        swatchDrawable.setColor(swatchColor);
        // The outline is one dp rounded to whole pixels and never under 1 px: density 0.75 gives
        // 1, 1.5 gives 2 and 3.0 gives 3.
        int strokePx = Math.max(1, Math.round(requireContext().getResources().getDisplayMetrics().density));
        // A translucent white outline with alpha 0x54 out of 0xFF.
        swatchDrawable.setStroke(strokePx, 0x54FFFFFF);
        swatchView.setBackground(swatchDrawable);
        // Clears activation and selection so the row shows no leftover state from an earlier bind.
        row.setActivated(false);
        row.setSelected(false);
        chevronView.setImageResource(R.drawable.ic_chevron_right);
        chevronView.setImageTintList(ColorStateList.valueOf(
                ThemeHelper.resolveColorResource(R.color.Settings_text_secondary, ctx)));
    }

    /**
     * Returns a mutable copy of the drawable resource, or a transparent rounded rectangle with an
     * 8 dp radius when loading fails. mutate() keeps later changes from reaching other users of
     * the same resource.
     */
    public final Drawable loadDrawable(ContextThemeWrapper ctx, int drawableRes) {
        Drawable drawable = AppUtils.loadDrawable(ctx, drawableRes);
        if (drawable == null) {
            return createRoundedDrawable(0, 8.0f, 0, 0);
        }
        return drawable.mutate();
    }

    /**
     * A rectangle with a corner radius in dp and an optional outline; a stroke width of 0 or less
     * adds no outline. For example, 2 dp at density 2.625 gives round(5.25) = 5 px, and any
     * positive width gives at least 1 px.
     */
    public final GradientDrawable createRoundedDrawable(int fillColor, float radiusDp, int strokeColor, int strokeWidthDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(fillColor);
        drawable.setCornerRadius(dpToPx(radiusDp));
        if (strokeWidthDp > 0) {
            int strokePx = Math.max(1, Math.round(dpToPx(strokeWidthDp)));
            drawable.setStroke(strokePx, strokeColor);
        }
        return drawable;
    }

    /**
     * Wraps the fragment context in R.style.AppTheme and lets ThemeHelper adjust the wrapper's
     * theme. The screen and its token rows are inflated through it, and it needs the fragment to
     * be attached.
     */
    public final ContextThemeWrapper createThemedContext() {
        ContextThemeWrapper ctx = new ContextThemeWrapper(requireContext(), R.style.AppTheme);
        ThemeHelper.applyTheme(requireContext(), ctx.getTheme());
        return ctx;
    }

    /**
     * Returns the trimmed name, or null when the name is null, empty or only whitespace: "  Ocean
     * " gives "Ocean" and "   " gives null. config itself must not be null.
     */
    public static String getPresetName(ThemeConfig config) {
        if (TextUtils.isEmpty(config.name)) {
            return null;
        }
        String trimmed = config.name.trim();
        return TextUtils.isEmpty(trimmed) ? null : trimmed;
    }
}
