/*
 * Lets the user edit one EPG source or add one, either by typing a URL and label or by picking
 * from existing sources passed in the arguments. onViewCreated reads the arguments to choose edit
 * mode (a URL and no force-add flag), force-add mode or chooser mode, builds the cleaned list of
 * existing sources, wires fields and buttons to listener objects, and calls updateSourceMode to
 * show one of the two input groups. updateSourceMode keeps useExistingSource, manualEditText and
 * the buttons' up focus in step with the visible group. onSaveInstanceState stores the selection
 * and mode that onViewCreated restores, onStart sizes and styles the window, and onDestroyView
 * resets the view-bound state.
 */
package com.albevo.wave_iptv.ui.dialogs;

import app.callbacks.FocusScrollRunnable;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.ActionQueueHolder;
import app.ui.SwitchingFocusListener;

import app.sports.EditorActionHandler;

import com.albevo.wavetvplayer.R;

import app.callbacks2.ForwardingCallback;

import app.ui2.EditFocusRunnable;
import app.ui2.DialogClickListener;
import app.ui2.SourceTypeCheckListener;
import app.ui2.SaveSourceClickListener;
import app.ui2.WindowRefreshRunnable;
import app.ui2.DialogKeyListener;
import app.ui2.MultiTypeAdapter;
import app.ui2.SourceSavedListener;
import ui.DialogUtils;
import app.ui2.FocusClickListener;
import app.ui2.EditTextFocusTask;
import app.ui2.SourceOption;

import java.util.ArrayList;

import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class EditEpgSourceDialogFragment extends DialogFragment {
    /**
     * Saved-state keys written by onSaveInstanceState and read back in onViewCreated.
     */
    private static final String STATE_SELECTED_EXISTING_POSITION = "state_selected_existing_position";
    private static final String STATE_USE_EXISTING_SOURCE = "state_use_existing_source";

    /**
     * Set through setOnSourceSavedListener; the fragment only stores it.
     */
    public SourceSavedListener sourceSavedListener;

    /** URL field while manual entry is shown, otherwise null. */
    public EditText manualEditText;

    /**
     * Last view passed to focusInputDelayed or clearInputFocus, and whether that view was meant to
     * keep focus.
     */
    public View focusedView;
    public boolean inputFocused;
    /**
     * Starts from the root window insets in onViewCreated, where null insets count as hidden.
     */
    public boolean imeVisible;
    public boolean pendingFocus;
    public boolean fieldsDirty;
    public MultiTypeAdapter existingSourcesAdapter;
    /**
     * True while the existing-source list is shown instead of the manual fields; saved across
     * re-creation.
     */
    public boolean useExistingSource;
    /**
     * True only outside edit and force-add modes; it selects the taller split height and maximum
     * in sizeDialogWindow.
     */
    public boolean modeChooserVisible;
    /**
     * Options built from the arguments; emptied before each refill in onViewCreated and again in
     * onDestroyView.
     */
    public final ArrayList<SourceOption> existingSources = new ArrayList<>();
    /**
     * NO_POSITION when there are no existing sources, otherwise an index clamped into the list.
     */
    public int selectedExistingPosition = RecyclerView.NO_POSITION;

    /**
     * For example null, "" and "   " give false, while " a " gives true.
     */
    public static boolean isNotBlank(String value) {
        return value != null && !value.trim().isEmpty();
    }

    /**
     * Each side takes the smallest of the screen fraction, the screen minus both margins, and the
     * dimension cap. For example, with a 1920-pixel width, 48-pixel margins and a 0.6 fraction,
     * the limits are 1824 and 1152, so 1152 is used unless the maximum-width dimension is smaller.
     * Fractions are read with base 1, so a value of 60% gives 0.6.
     */
    public void sizeDialogWindow(Window window) {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int horizontalMargin = getResources().getDimensionPixelSize(R.dimen.wave_dialog_horizontal_margin);
        int verticalMargin = getResources().getDimensionPixelSize(R.dimen.wave_dialog_vertical_margin);
        float dialogWidthFraction = getResources().getFraction(R.fraction.epg_source_dialog_width_fraction, 1, 1);
        int heightFractionRes = modeChooserVisible
                ? R.fraction.epg_source_dialog_split_height_fraction
                : R.fraction.epg_source_dialog_compact_height_fraction;
        float dialogHeightFraction = getResources().getFraction(heightFractionRes, 1, 1);
        int maxHeightRes = modeChooserVisible
                ? R.dimen.epg_source_dialog_max_height
                : R.dimen.epg_source_dialog_compact_max_height;

        // Math.max(1, ...) keeps both limits positive even when the margins are as large as the
        // screen.
        int maxDialogWidth = Math.max(1, screenWidth - horizontalMargin * 2);
        int maxDialogHeight = Math.max(1, screenHeight - verticalMargin * 2);
        int desiredWidth = Math.min(Math.round(screenWidth * dialogWidthFraction), maxDialogWidth);
        desiredWidth = Math.min(desiredWidth, getResources().getDimensionPixelSize(R.dimen.epg_source_dialog_max_width));
        int desiredHeight = Math.min(Math.round(screenHeight * dialogHeightFraction), maxDialogHeight);
        desiredHeight = Math.min(desiredHeight, getResources().getDimensionPixelSize(maxHeightRes));

        window.setLayout(Math.max(1, desiredWidth), Math.max(1, desiredHeight));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.WaveDialogTheme);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(DialogUtils.createThemedDialog(R.style.WaveDialogTheme, requireContext()), R.style.WaveDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DialogUtils.setupDialogWithListener(dialog, null, false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment attaches the returned view itself.
        return inflater.inflate(R.layout.dialog_edit_epg_source, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        boolean imeShown;
        if (view != null) {
            WindowInsetsCompat rootInsets = ViewCompat.getRootWindowInsets(view);
            // 8 is the IME insets type.
            imeShown = rootInsets != null && rootInsets.isVisible(8);
        } else {
            imeShown = false;
        }
        imeVisible = imeShown;
        // The insets listener is installed and insets are then requested again, so it receives the
        // current state instead of waiting for the next change.
        ViewCompat.setOnApplyWindowInsetsListener(view, new ForwardingCallback(this, 6));
        ViewCompat.requestApplyInsets(view);

        Bundle arguments = getArguments();
        boolean forceAddMode = arguments != null && arguments.getBoolean("arg_force_add_mode", false);
        // Edit mode needs arg_url and no force-add flag; missing arguments give position -1, a
        // null source id, priority 1 and enabled true.
        boolean editMode = !forceAddMode && arguments != null && arguments.getString("arg_url") != null;
        int originalPosition = arguments != null ? arguments.getInt("arg_position", -1) : -1;
        long sourceId = arguments != null ? arguments.getLong("arg_source_id", -1L) : -1L;
        Long existingSourceId = sourceId != -1L ? Long.valueOf(sourceId) : null;
        int existingPriority = arguments != null ? arguments.getInt("arg_priority", 1) : 1;
        boolean existingEnabled = arguments == null || arguments.getBoolean("arg_enabled", true);

        TextView tvDialogTitle = view.findViewById(R.id.tvDialogTitle);
        TextView tvDialogSubtitle = view.findViewById(R.id.tvDialogSubtitle);
        EditText etSourceUrl = view.findViewById(R.id.etSourceUrl);
        EditText etSourceLabel = view.findViewById(R.id.etSourceLabel);
        View tilSourceUrl = view.findViewById(R.id.tilSourceUrl);
        View tilSourceLabel = view.findViewById(R.id.tilSourceLabel);
        Button btnDialogCancel = view.findViewById(R.id.btnDialogCancel);
        Button btnDialogSave = view.findViewById(R.id.btnDialogSave);
        View layoutDialogSourceTypeSection = view.findViewById(R.id.layoutDialogSourceTypeSection);
        View layoutDialogManualFields = view.findViewById(R.id.layoutDialogManualFields);
        View layoutDialogExistingSources = view.findViewById(R.id.layoutDialogExistingSources);
        RadioGroup rgDialogSourceType = view.findViewById(R.id.rgDialogSourceType);
        RadioButton rbDialogExistingSource = view.findViewById(R.id.rbDialogExistingSource);
        RadioButton rbDialogNewSource = view.findViewById(R.id.rbDialogNewSource);
        RecyclerView rvDialogExistingSources = view.findViewById(R.id.rvDialogExistingSources);

        existingSources.clear();
        ArrayList<SourceOption> sanitizedSources = new ArrayList<>();
        if (arguments != null) {
            ArrayList<String> existingUrls = arguments.getStringArrayList("arg_existing_urls");
            if (existingUrls != null && !existingUrls.isEmpty()) {
                ArrayList<String> existingLabels = arguments.getStringArrayList("arg_existing_labels");
                ArrayList<String> existingSummaries = arguments.getStringArrayList("arg_existing_source_summaries");
                for (int index = 0; index < existingUrls.size(); index++) {
                    String rawUrl = existingUrls.get(index);
                    String normalizedUrl;
                    // A null or blank URL becomes null and the entry is skipped, so the result can
                    // be shorter than arg_existing_urls while labels and summaries are still
                    // looked up by the original index.
                    if (rawUrl == null || (normalizedUrl = rawUrl.trim()).isEmpty()) {
                        normalizedUrl = null;
                    }
                    if (!isNotBlank(normalizedUrl)) {
                        continue;
                    }
                    SourceOption sourceOption = new SourceOption();
                    sourceOption.alternateName = "";
                    sourceOption.label = normalizedUrl;

                    String rawLabel;
                    String primaryName;
                    // The labels list may be shorter than the URL list; a missing or blank label
                    // leaves primaryName null.
                    if (existingLabels == null || index >= existingLabels.size()
                            || (rawLabel = existingLabels.get(index)) == null || (primaryName = rawLabel.trim()).isEmpty()) {
                        primaryName = null;
                    }
                    sourceOption.primaryName = primaryName;

                    String alternateName;
                    // When the summaries list covers this index, a blank summary gives the
                    // unknown-source text without trying primaryName; only a shorter or absent
                    // summaries list falls back to the label. Example: URLs [" a ", " "] with
                    // labels ["News"] and no summaries give one option with label "a", primaryName
                    // "News" and alternateName "News".
                    if (existingSummaries != null && index < existingSummaries.size()) {
                        String existingSummary = existingSummaries.get(index);
                        alternateName = isNotBlank(existingSummary)
                                ? existingSummary.trim()
                                : getString(R.string.epg_sources_advanced_existing_unknown_source);
                    } else {
                        String fallbackName = sourceOption.primaryName;
                        alternateName = isNotBlank(fallbackName)
                                ? fallbackName.trim()
                                : getString(R.string.epg_sources_advanced_existing_unknown_source);
                    }
                    sourceOption.alternateName = alternateName;
                    sanitizedSources.add(sourceOption);
                }
            }
        }
        // Clearing at the start and filling here keeps a re-created view from doubling the list.
        existingSources.addAll(sanitizedSources);
        boolean showExistingSourcePicker = !existingSources.isEmpty();

        int restoredSelection = savedInstanceState != null
                ? savedInstanceState.getInt(STATE_SELECTED_EXISTING_POSITION, 0)
                : 0;
        // Example: a saved position of 5 with three sources becomes 2; with no sources the
        // position is NO_POSITION.
        selectedExistingPosition = showExistingSourcePicker
                ? Math.max(0, Math.min(restoredSelection, existingSources.size() - 1))
                : RecyclerView.NO_POSITION;
        modeChooserVisible = !editMode && !forceAddMode;

        tvDialogTitle.setText(editMode ? R.string.epg_sources_advanced_edit_title : R.string.epg_sources_advanced_add_title);
        // The choose-mode subtitle needs both the chooser and at least one existing source.
        tvDialogSubtitle.setText(!editMode && !forceAddMode && showExistingSourcePicker
                ? R.string.epg_sources_advanced_dialog_subtitle_choose_mode
                : R.string.epg_sources_advanced_dialog_subtitle);

        // Fields are prefilled whenever a URL or label is given, in force-add mode as well.
        if (arguments != null) {
            String url = arguments.getString("arg_url");
            String label = arguments.getString("arg_label");
            if (url != null) etSourceUrl.setText(url);
            if (label != null) etSourceLabel.setText(label);
        }

        setupEditText(etSourceUrl);
        setupEditText(etSourceLabel);
        tilSourceUrl.setOnClickListener(new FocusClickListener(this, etSourceUrl, 0));
        tilSourceLabel.setOnClickListener(new FocusClickListener(this, etSourceLabel, 1));
        rvDialogExistingSources.setLayoutManager(new LinearLayoutManager(requireContext()));
        existingSourcesAdapter = new MultiTypeAdapter(this, 0);
        rvDialogExistingSources.setAdapter(existingSourcesAdapter);
        rvDialogExistingSources.setHasFixedSize(false);
        if (modeChooserVisible) {
            // Left/right focus links follow the layout direction.
            boolean rtlLayout = view.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            // Each radio button links sideways to the group it selects, and the list and both
            // fields link back to their button; RTL mirrors the direction.
            if (rtlLayout) {
                rbDialogExistingSource.setNextFocusLeftId(R.id.rvDialogExistingSources);
                rbDialogNewSource.setNextFocusLeftId(R.id.etSourceUrl);
                rvDialogExistingSources.setNextFocusRightId(R.id.rbDialogExistingSource);
                etSourceUrl.setNextFocusRightId(R.id.rbDialogNewSource);
                etSourceLabel.setNextFocusRightId(R.id.rbDialogNewSource);
            } else {
                rbDialogExistingSource.setNextFocusRightId(R.id.rvDialogExistingSources);
                rbDialogNewSource.setNextFocusRightId(R.id.etSourceUrl);
                rvDialogExistingSources.setNextFocusLeftId(R.id.rbDialogExistingSource);
                etSourceUrl.setNextFocusLeftId(R.id.rbDialogNewSource);
                etSourceLabel.setNextFocusLeftId(R.id.rbDialogNewSource);
            }
        }

        // Without the chooser, the manual fields are always shown.
        if (editMode || forceAddMode) {
            layoutDialogSourceTypeSection.setVisibility(View.GONE);
            updateSourceMode(false, layoutDialogExistingSources, layoutDialogManualFields, etSourceUrl, etSourceLabel,
                    rvDialogExistingSources, btnDialogCancel, btnDialogSave, true);
        } else {
            layoutDialogSourceTypeSection.setVisibility(View.VISIBLE);
            if (!showExistingSourcePicker) {
                // With no existing sources the existing option is disabled and dimmed to 0.45
                // alpha, and the manual group is chosen.
                rbDialogExistingSource.setEnabled(false);
                rbDialogExistingSource.setAlpha(0.45f);
                rbDialogNewSource.setChecked(true);
                updateSourceMode(false, layoutDialogExistingSources, layoutDialogManualFields, etSourceUrl, etSourceLabel,
                        rvDialogExistingSources, btnDialogCancel, btnDialogSave, true);
            } else {
                // A first creation defaults to the existing-source list; after re-creation the
                // saved mode is used.
                boolean restoredUseExistingSource = savedInstanceState == null
                        || savedInstanceState.getBoolean(STATE_USE_EXISTING_SOURCE, true);
                if (restoredUseExistingSource) {
                    rbDialogExistingSource.setChecked(true);
                } else {
                    rbDialogNewSource.setChecked(true);
                }
                updateSourceMode(restoredUseExistingSource, layoutDialogExistingSources, layoutDialogManualFields,
                        etSourceUrl, etSourceLabel, rvDialogExistingSources, btnDialogCancel, btnDialogSave, true);
            }
            // The listener is set after the initial check, so that check does not reach it and
            // updateSourceMode is called directly above instead.
            rgDialogSourceType.setOnCheckedChangeListener(new SourceTypeCheckListener(this, showExistingSourcePicker,
                    layoutDialogExistingSources, layoutDialogManualFields, etSourceUrl, etSourceLabel,
                    rvDialogExistingSources, btnDialogCancel, btnDialogSave));
        }

        btnDialogCancel.setOnClickListener(new DialogClickListener(this, 1));

        // The save listener captures the mode, the source id (null when arg_source_id was -1), the
        // enabled flag, the priority and the original position from the arguments.
        btnDialogSave.setOnClickListener(new SaveSourceClickListener(this, editMode, showExistingSourcePicker,
                existingSourceId, etSourceUrl, etSourceLabel, existingEnabled, existingPriority, originalPosition));
    }

    public void setOnSourceSavedListener(SourceSavedListener listener) {
        this.sourceSavedListener = listener;
    }

    public void setupEditText(EditText editText) {
        // Single-slot holder shared with the focus listener.
        final Runnable[] pendingFocusRunnable = {null};
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.setCursorVisible(true);

        // Any exception from setShowSoftInputOnFocus is swallowed so the listeners below are still
        // attached.
        try {
            editText.setShowSoftInputOnFocus(true);
        } catch (Exception ignored) {}

        editText.setOnClickListener(new DialogClickListener(this, 0));
        editText.setOnFocusChangeListener(new SwitchingFocusListener(this, pendingFocusRunnable, 7));
        editText.setOnKeyListener(new ActionQueueHolder(this, 10));
        editText.setOnEditorActionListener(new EditorActionHandler(this, 4));
    }

    /** Moves focus to the given input and requests it again shortly afterwards. */
    public void focusInputDelayed(View target) {
        // pendingFocus is cleared and the target recorded before the immediate request; the
        // follow-up request runs as EditFocusRunnable after 50 ms.
        pendingFocus = false;
        focusedView = target;
        inputFocused = true;

        target.setFocusable(true);
        target.setFocusableInTouchMode(true);

        target.requestFocus();
        target.postDelayed(new EditFocusRunnable(this, target, 0), 50L);
    }

    /** Hides the keyboard for the given view and removes its cursor. */
    public void clearInputFocus(View target, boolean focused) {
        // The target and flag are stored even without a context; with one, the keyboard is hidden
        // through both InputMethodManager and the window's insets controller.
        this.focusedView = target;
        this.inputFocused = focused;
        if (getContext() != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(target.getWindowToken(), 0);
            }
            Window window = getDialog() != null ? getDialog().getWindow() : null;
            if (window != null) {
                // 8 is the IME insets type.
                new WindowInsetsControllerCompat(window, target).hide(8);
            }
            if (target instanceof TextView) {
                ((TextView) target).setCursorVisible(false);
            }
        }
    }

    public void updateSourceMode(boolean useExisting, View existingGroup, View manualGroup,
                                 EditText etSourceUrl, EditText etSourceLabel, RecyclerView rvDialogExistingSources,
                                 Button btnDialogCancel, Button btnDialogSave, boolean requestFocus) {
        useExistingSource = useExisting;
        existingGroup.setVisibility(useExisting ? View.VISIBLE : View.GONE);
        manualGroup.setVisibility(useExisting ? View.GONE : View.VISIBLE);
        // Both buttons move up to the last control of the visible group: the list or the label
        // field.
        int downFocusTarget = useExisting ? R.id.rvDialogExistingSources : R.id.etSourceLabel;
        btnDialogCancel.setNextFocusUpId(downFocusTarget);
        btnDialogSave.setNextFocusUpId(downFocusTarget);

        // Switching to the list hides the keyboard for both fields, clears any URL error and drops
        // manualEditText.
        if (useExisting) {
            etSourceUrl.setError(null);
            clearInputFocus(etSourceUrl, false);
            clearInputFocus(etSourceLabel, false);
            manualEditText = null;
            if (requestFocus) {
                // NO_POSITION (-1) becomes 0 here, so the first row gets focus; posting defers the
                // request to a later main-thread pass after the visibility change.
                int targetPosition = Math.max(0, selectedExistingPosition);
                rvDialogExistingSources.post(new FocusScrollRunnable(rvDialogExistingSources, targetPosition, 5, (byte) 0));
            }
        } else {
            // In manual mode the URL field becomes manualEditText, which onStart uses to post its
            // second refresh.
            manualEditText = etSourceUrl;
            if (requestFocus) {
                etSourceUrl.post(new EditTextFocusTask(etSourceUrl, 0));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onViewCreated, so modeChooserVisible is already set when
        // sizeDialogWindow reads it.
        Dialog dialog = getDialog();
        View dialogView = getView();
        if (dialog != null) DialogUtils.styleDialog(dialog, dialogView);

        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Let the dialog window interact with the IME; keep the keyboard hidden and pan for it.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
            );
            // Fixed window size, centered dialog surface.
            sizeDialogWindow(window);
            window.setGravity(Gravity.CENTER);
            if (dialogView != null) {
                dialogView.post(new WindowRefreshRunnable(this, 0));
            }
        }

        // manualEditText is non-null only while the manual group shows, so this refresh is posted
        // only in that mode.
        View manualInput = this.manualEditText;
        if (manualInput != null) {
            manualInput.post(new WindowRefreshRunnable(this, 1));
        }

        if (dialog != null) {
            dialog.setOnKeyListener(new DialogKeyListener(this, dialog, 0));
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // On restore the position is clamped into the list, and the mode flag is used only when
        // existing sources are present.
        outState.putInt(STATE_SELECTED_EXISTING_POSITION, selectedExistingPosition);
        outState.putBoolean(STATE_USE_EXISTING_SOURCE, useExistingSource);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        DialogUtils.onDialogDismissed(dialog);
    }

    @NonNull
    @Override
    public LayoutInflater onGetLayoutInflater(@Nullable Bundle savedInstanceState) {
        // The inflater is cloned on the themed context so the layout inflated in onCreateView
        // resolves WaveDialogTheme attributes.
        return super.onGetLayoutInflater(savedInstanceState)
                .cloneInContext(DialogUtils.createThemedDialog(R.style.WaveDialogTheme, requireContext()));
    }

    /** Releases fragment-local UI references and the insets listener. */
    @Override
    public void onDestroyView() {
        // The insets listener is removed while getView() still returns the view; every field
        // returns to its initial value so a new view is built again from the arguments.
        View viewForInsets = getView();
        if (viewForInsets != null) ViewCompat.setOnApplyWindowInsetsListener(viewForInsets, null);
        focusedView = null;
        inputFocused = false;
        imeVisible = false;
        pendingFocus = false;
        fieldsDirty = false;
        existingSources.clear();
        existingSourcesAdapter = null;
        selectedExistingPosition = RecyclerView.NO_POSITION;
        useExistingSource = false;
        modeChooserVisible = false;
        super.onDestroyView();
        manualEditText = null;
    }

}
