/*
 * Runs the playlist settings screen. It builds three collapsible sections (access, update,
 * options) inside a SettingsSectionsPanel, binds the content-type checkboxes from
 * PlaylistContentPolicy, mirrors the activity-scoped UpdateViewModel state into buttons, progress
 * bar, status text and per-type progress rows, and keeps the auto-update schedule and its
 * exact-alarm and low-power-standby readiness in the "IPTVPrefs" preferences. The lifecycle calls
 * run in order. onCreate gets the view model, and onCreateView inflates the views and attaches
 * listeners. onViewCreated reads preferences, wires the presenter and observers, and sets
 * skipNextResume so the first onResume does not reload preferences again. Several flags steer
 * every display method: updateActive, isRefreshMode and isContentRefreshing. After any visibility
 * change, updateFocusOrder recomputes the D-pad neighbours, and focusRequestToken cancels stale
 * focus retries.
 */
package com.albevo.wave_iptv;

import app.callbacks.ActionRunnable;
import app.callbacks.FocusRequester;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.LiveData;

import app.ui.DeferredTask;

import app.sports.ViewClickDispatcher;
import app.sports.DialogControlsWiringListener;

import app.jaldavik.BindingObserver;

import com.google.protobuf.ThrowHelper;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel;
import com.albevo.wave_iptv.viewmodels.JaldaVikViewModel;
import com.albevo.wavetvplayer.R;

import app.onboarding.callbacks.FlagSupplier;

import app.content.SyncPolicy;
import app.content.PlaylistContentPolicy;

import androidx.appcompat.app.AlertDialog;
import dialog.StorageReceiver;

import java.text.DateFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

import kotlinx.coroutines.flow.StateFlow;


import app.core.ContentType;
import app.ui.state.UpdateState;
import app.ui.state.UpdateStage;


import app.epg3.PlaylistDialogDismissListener;
import app.epg3.PlaylistSettingsLoadCallback;
import app.epg3.PlaylistSettingsClickListener;
import app.epg3.PlaylistSettingsSwitchListener;
import app.epg3.PlaylistsLoadedHandler;
import app.epg3.PlaylistSettingsObserver;
import app.epg3.PlaylistSettingsTask;
import app.epg3.DismissClickListener;
import app.epg3.TimePickerConfirmListener;
import app.epg3.SettingsIntentClickListener;
import app.epg3.KeyHandler;
import app.epg3.ItemsLoadedCallback;
import app.epg3.UiTaskRunnable;
import app.epg3.CallbackDispatcher;


import playlistui.PlaylistSettingsPresenter;
import playlistui.ClickHandler;
import playlistui.LiveDataObserver;

import app.settings.panel.ExpandablePanel;
import app.settings.panel.SettingsSectionsPanel;

import app.core.AppUtils;
import app.core.PlaylistUtils;
import app.core.StringUtils;

import account.SessionManager;

import app.theme2.ThemeHelper;

import ui.DialogUtils;

import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.lifecycle.ViewModelProvider;

/**
 * Implements ExpandablePanel by handing isExpanded, isAnimating, isVisibleOnScreen, getView2 and
 * collapse to navigationController. Once onDestroyView has released the panel and set the field to
 * null, they return false or null instead, or do nothing. isItemEnabled first handles D-pad keys
 * itself for the update-section views, then falls back to the panel.
 */
public class PlaylistSettingsFragment extends Fragment implements ExpandablePanel {

    public TextView autoUpdateTimeText;
    public View autoUpdateTimeRow;
    public View autoUpdateIntervalRow;
    public TextView autoUpdateIntervalText;
    public View standbySettingsRow;
    public TextView standbyStatusText;
    public View epgRetentionRow;
    public TextView epgRetentionText;
    public View multiSettingsRow;
    public Switch activeOnlySwitch;
    public Switch multiSwitch;
    public Switch startupSwitch;
    public Switch hideNewGroupsSwitch;
    public Switch keepFavoritesSwitch;
    public ProgressBar updateProgressBar;
    public TextView updateStatusText;
    public ViewGroup progressContainer;
    public View filmsProgressRow;
    public TextView filmsProgressValue;
    public SettingsSectionsPanel navigationController;
    public ImageView filmsDoneIcon;
    public UpdateViewModel updateViewModel;
    public View seriesProgressRow;
    public TextView seriesProgressValue;
    public ImageView seriesDoneIcon;
    public View channelsProgressRow;
    public TextView channelsProgressValue;
    public ImageView channelsDoneIcon;
    public AppDatabase database;
    public View managePlaylistsButton;
    public Button updateButton;
    public View manageUsersButton;
    public Button stopButton;
    public View manageContentButton;
    public CheckBox filmsCheck;
    public ViewGroup connectionHeader;
    public CheckBox seriesCheck;
    public ViewGroup updateHeader;
    public CheckBox channelsCheck;
    public ViewGroup optionsHeader;
    public ViewGroup connectionContent;
    public ViewGroup updateContent;
    public ViewGroup optionsContent;
    public ImageView connectionArrow;
    public ImageView updateArrow;
    public ImageView optionsArrow;
    public View rootView;
    public CheckBox epgCheck;
    public ExecutorService executor;
    public Handler mainHandler;
    public TextView contentTypesLabel;
    public View checkboxGrid;
    public ViewGroup leftColumn;
    public ViewGroup rightColumn;
    public View manualUpdateRow;
    public View manualReportButton;
    public PlaylistSettingsPresenter jaldaVik;
    /**
     * Playlist id for which a finished or failed status may still be shown; -1 means none.
     * setStatusText shows the final message only while this id equals the active playlist.
     */
    public long pendingPlaylistId = -1L;
    /**
     * True while the in-progress layout is on screen. Only showUpdateInProgress sets it and only
     * showUpdateIdle clears it. renderUpdateState compares it with the state's running flag to
     * detect a transition. requestFocusWithRetry drops any request whose mode no longer matches
     * it.
     */
    public boolean updateActive = false;
    /**
     * Set when the update button held focus as the update started, so that focus can move to the
     * stop button once that button is shown. Cleared once the focus lands or the view is
     * destroyed.
     */
    public boolean restoreFocusToUpdate = false;
    /**
     * The mirror of restoreFocusToUpdate, for moving focus from the stop button back to the update
     * button when the update ends.
     */
    public boolean restoreFocusToStop = false;
    /**
     * Incremented for each new focus request and in onDestroyView. A delayed retry carrying an
     * older value fails the first check in requestFocusWithRetry and stops.
     */
    public int focusRequestToken = 0;
    /**
     * While true, showUpdateInProgress, showUpdateIdle, updateSectionVisibility,
     * restoreUpdateStatus and scheduleAutoUpdate all divert to showRefreshMode.
     */
    public boolean isRefreshMode = false;
    /**
     * In refresh mode, true while a refresh runs. It hides the checkbox grid, shows the progress
     * bar and makes the update button show the in-progress text without being clickable.
     */
    public boolean isContentRefreshing = false;
    public long lastEventTime = -1L;
    /**
     * The only place that posts the next-run confirmation is scheduleAutoUpdate, and it does so
     * only while this flag is set. The shown code only ever clears it.
     */
    public boolean pendingAutoUpdateSchedule = false;
    /**
     * Raised around programmatic setChecked calls on the auto-update, startup and hide-groups
     * switches, and lowered right after them.
     */
    public boolean suppressListeners = false;
    /**
     * Raised only while bindCheckBox writes the four content checkboxes from the stored policy.
     */
    public boolean suppressCheckListeners = false;
    /**
     * Consumed in onResume. When set, the auto-update alarm is rescheduled if exact alarms are now
     * allowed, and the readiness dialog is shown again if they still are not.
     */
    public boolean pendingSettingsRefresh = false;
    public boolean exactAlarmPending = false;
    public boolean exactAlarmShown = false;
    public boolean exactAlarmCheckDone = false;
    /**
     * elapsedRealtime of the last unforced readiness prompt. ensureExactAlarmPermission uses it to
     * hold off repeat prompts for five minutes.
     */
    public long lastExactAlarmCheck = 0L;
    /**
     * The readiness dialog and its two row buttons are kept together. updateReadinessButtons
     * restyles the buttons while the dialog is open. dismissReadinessDialog clears all three.
     */
    public AlertDialog readinessDialog = null;
    public Button exactAlarmButton = null;
    public Button standbyButton = null;
    public boolean pendingFlag = false;
    public long lastStatusTime = 0L;
    /**
     * Key "S|message" or "F|message" of the last result shown, with lastStatusTime as its time.
     * Together they suppress repeats within four seconds, and showUpdateInProgress and
     * postponeUpdate reset them.
     */
    public String lastStatusKey = "";
    public String lastStatusText = "";
    public AlertDialog progressDialog = null;
    public final HashMap cache = new HashMap<>();
    /**
     * Emptied in onDestroyView together with the load bookkeeping below.
     */
    public List playlistCache = Collections.EMPTY_LIST;
    /**
     * Callbacks waiting for the playlist load in flight. loadPlaylists appends to it, and
     * onDestroyView clears it so callbacks from a destroyed view are dropped.
     */
    public final ArrayList pendingCallbacks = new ArrayList<>();
    /**
     * Only one playlist load runs at a time. While this flag is set, further loadPlaylists calls
     * just queue their callback.
     */
    public boolean loadingPlaylists = false;
    /**
     * Incremented in onDestroyView. A load started earlier carries the old number, so it no longer
     * matches this field.
     */
    public int loadGeneration = 0;
    /**
     * Set at the end of onViewCreated, which has already called loadPreferences. The next onResume
     * clears the flag instead of loading the preferences a second time.
     */
    public boolean skipNextResume = false;
    /**
     * Unregistered in onPause and again in onDestroy. Both places catch the
     * IllegalArgumentException thrown for a receiver that is not registered.
     */
    public final StorageReceiver storageReceiver = new StorageReceiver(this, 3);
    /**
     * True until onViewCreated finishes, so the auto-update scheduled while the screen is first
     * built posts no confirmation.
     */
    public boolean firstBind = true;
    /**
     * The last UpdateState drawn, used by renderUpdateState to skip identical repeats.
     * onViewCreated resets it to null so the first emission after a new view always renders.
     */
    public UpdateState lastState = null;

    /**
     * Styles a NumberPicker for D-pad use. The picker takes focus as a whole, its inner EditText
     * cannot be focused, and text is 26sp in the primary settings colour. Hidden fields are
     * changed by reflection, and any failure there is ignored, so the picker keeps its stock look.
     */
    public static void stylePicker(final ContextThemeWrapper context, final NumberPicker numberPicker) {
        numberPicker.setBackgroundResource(R.drawable.auto_update_time_picker_field_background);
        // Blocking descendant focus lets the D-pad move the wheel itself, instead of entering the
        // inner text field and opening a keyboard.
        numberPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        numberPicker.setFocusable(true);
        numberPicker.setFocusableInTouchMode(true);
        numberPicker.setPadding(
                dpToPx(8.0f, context),
                0,
                dpToPx(8.0f, context),
                0
        );
        final int resolveColorResource = ThemeHelper.resolveColorResource(R.color.Settings_text_primary, context);
        final float applyDimension = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                26.0f,
                context.getResources().getDisplayMetrics()
        );
        // NumberPicker.setTextColor exists only from API 29, so older devices rely on the
        // per-child and reflection recolouring below.
        if (Build.VERSION.SDK_INT >= 29) {
            numberPicker.setTextColor(resolveColorResource);
        }
        // Recolours and resizes the visible value field. Making it non-focusable matches the
        // blocked descendant focus set above.
        for (int i = 0; i < numberPicker.getChildCount(); ++i) {
            final View child = numberPicker.getChildAt(i);
            if (child instanceof EditText) {
                final EditText editText = (EditText) child;
                editText.setTextColor(resolveColorResource);
                editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26.0f);
                editText.setGravity(Gravity.CENTER);
                editText.setFocusable(false);
            }
        }
        // Recolor the wheel paint and drop the selection divider through reflection
        try {
            final java.lang.reflect.Field f1 = NumberPicker.class.getDeclaredField("mSelectorWheelPaint");
            f1.setAccessible(true);
            // The wheel's Paint draws the values above and below the selection. Without the new
            // colour and size, those rows keep the platform style, unlike the centre value.
            final Object value = f1.get(numberPicker);
            if (value instanceof Paint) {
                ((Paint) value).setColor(resolveColorResource);
                ((Paint) value).setTextSize(applyDimension);
            }
        } catch (final Exception ignored) {
        }
        try {
            final java.lang.reflect.Field f2 = NumberPicker.class.getDeclaredField("mSelectionDivider");
            f2.setAccessible(true);
            f2.set(numberPicker, (Object) null);
        } catch (final Exception ignored) {
        }
        // Redraws the picker so the recoloured paint and the removed divider show at once.
        numberPicker.invalidate();
    }

    /**
     * Builds a zero-padded picker from n to n2 starting at n3. For n=0, n2=59 there are 60 labels,
     * "00" to "59", and value i is stored at index i-n. It wraps around and is 94dp wide and 150dp
     * tall.
     */
    public static NumberPicker createNumberPicker(final ContextThemeWrapper context, final int n, final int n2, final int n3) {
        final NumberPicker numberPicker = new NumberPicker(context);
        numberPicker.setMinValue(n);
        numberPicker.setMaxValue(n2);
        // One label per value in the inclusive range, so for 1 to 12 the array has 12 entries and
        // value 1 is at index 0.
        final String[] displayedValues = new String[n2 - n + 1];
        for (int i = n; i <= n2; ++i) {
            displayedValues[i - n] = String.format(Locale.getDefault(), "%02d", i);
        }
        numberPicker.setDisplayedValues(displayedValues);
        numberPicker.setValue(n3);
        numberPicker.setWrapSelectorWheel(true);
        stylePicker(context, numberPicker);
        numberPicker.setLayoutParams((ViewGroup.LayoutParams) new LinearLayout.LayoutParams(dpToPx(94.0f, context), dpToPx(150.0f, context)));
        return numberPicker;
    }

    /**
     * Converts dp to pixels, rounding to nearest. For example, 8dp at density 2.0 gives 16px, and
     * 3dp at density 1.33 gives round(3.99) = 4. toPixels truncates instead and would give 3.
     */
    public static int dpToPx(final float n, final Context context) {
        return Math.round(n * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Returns the view's id, first giving it a generated id when it has none.
     */
    public static int ensureViewId(final View view) {
        if (view.getId() == View.NO_ID) {
            view.setId(View.generateViewId());
        }
        return view.getId();
    }

    public static boolean isCheckBoxVisible(final CheckBox checkBox) {
        return checkBox != null && checkBox.getVisibility() == View.VISIBLE;
    }

    /**
     * False when the state, its enabled map or the entry is null, or when the entry is FALSE. Only
     * an explicit TRUE counts.
     */
    public static boolean isContentFlagSet(final UpdateState updateState, final ContentType contentType) {
        return updateState != null && updateState.getContentTypeEnabled() != null && Boolean.TRUE.equals(updateState.getContentTypeEnabled().get(contentType));
    }

    /**
     * Reports whether low-power standby would block this app's network. It is always false below
     * API 33. On API 33 it follows the system setting. From API 34 it also requires that the app
     * is not exempt. Any exception from the power service counts as not active.
     */
    public static boolean isLowPowerStandbyActive(final Context context) {
        if (Build.VERSION.SDK_INT < 33) return false;
        try {
            final PowerManager powerManager = context.getSystemService(PowerManager.class);
            return powerManager != null && powerManager.isLowPowerStandbyEnabled() && (Build.VERSION.SDK_INT < 34 || !powerManager.isExemptFromLowPowerStandby());
        } catch (final Exception ignored) {
            return false;
        }
    }

    /**
     * A view counts only when it is non-null, shown (attached, with itself and every ancestor
     * visible), enabled and focusable. Focus routing and the checkbox list use this test.
     */
    public static boolean isInteractable(final View view) {
        return view != null && view.isShown() && view.isEnabled() && view.isFocusable();
    }

    /**
     * Reads the update interval in hours and keeps it between 1 and 168, with 24 as the default.
     * The clamped value is written back when it differed or was missing. For example, stored 200
     * becomes 168, stored 0 or -5 becomes 24, and a missing key becomes 24 and is saved.
     */
    public static int loadUpdateIntervalHours(final SharedPreferences sharedPreferences) {
        final int int1 = sharedPreferences.getInt("auto_update_interval_hours", 24);
        final int hours = (int1 <= 0) ? 24 : Math.min(168, Math.max(1, int1));
        if (int1 != hours || !sharedPreferences.contains("auto_update_interval_hours")) {
            sharedPreferences.edit().putInt("auto_update_interval_hours", hours).apply();
        }
        return hours;
    }

    /**
     * Resolves a theme attribute to a colour. If the attribute points at a resource, that colour
     * is loaded with the theme. Otherwise the raw data is returned. If the attribute is not found,
     * it returns -1, which as ARGB is opaque white.
     */
    public static int resolveThemeColor(final int n, final Context context) {
        final TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(n, typedValue, true)) {
            if (typedValue.resourceId != 0) {
                return context.getResources().getColor(typedValue.resourceId, context.getTheme());
            }
            return typedValue.data;
        }
        return -1;
    }

    /**
     * Dims a disabled checkbox to 55% opacity. A null checkbox is ignored.
     */
    public static void setCheckBoxEnabled(final CheckBox checkBox, final boolean enabled) {
        if (checkBox == null) {
            return;
        }
        checkBox.setEnabled(enabled);
        checkBox.setAlpha(enabled ? 1.0f : 0.55f);
    }

    public static void setViewVisible(final View view, final boolean b) {
        if (view != null) view.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * Binds one content checkbox from the policy. The visibility argument is the allowed flag: it
     * controls visibility, enabled state and focusability. The box is checked only when it is both
     * allowed and effective, so a hidden type is never left checked. Opacity is reset to full,
     * which undoes setCheckBoxEnabled dimming.
     */
    public static void bindCheckBox(final CheckBox checkBox, final boolean visibility, final boolean checked) {
        if (checkBox == null) {
            return;
        }
        // The original label is kept in the tag so refresh mode can swap it and restore it later
        final Object tag = checkBox.getTag();
        // setCheckBoxLabel writes its text into the tag as well, so after that call this restores
        // the label set there rather than the layout text.
        final CharSequence charSequence = (tag instanceof CharSequence) ? ((CharSequence) tag) : checkBox.getText();
        if (!(tag instanceof CharSequence)) {
            checkBox.setTag(charSequence);
        }
        checkBox.setText(charSequence);
        checkBox.setVisibility(visibility ? View.VISIBLE : View.GONE);
        checkBox.setEnabled(visibility);
        checkBox.setFocusable(visibility);
        checkBox.setFocusableInTouchMode(visibility);
        checkBox.setAlpha(1.0f);
        checkBox.setChecked(visibility && checked);
    }

    public static void styleCheckBox(final CheckBox checkBox) {
        if (checkBox == null) {
            return;
        }
        // Supprimer le rendu systeme (bordure/case) et fond
        checkBox.setButtonDrawable(null);
        checkBox.setButtonTintList(null);
        // Utiliser exclusivement notre drawable custom_checkbox_selector
        checkBox.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.custom_checkbox_selector, 0, 0, 0);
        // 12dp between the custom check drawable and the label, converted for this checkbox's
        // display.
        checkBox.setCompoundDrawablePadding(dpToPx(12.0f, checkBox.getContext()));
    }

    /**
     * Rebinds the four checkboxes for the active playlist. Allowed flags decide which boxes exist
     * and effective flags decide which are checked. The global update setting is then saved. The
     * order matters: updateSectionVisibility reads the visibility that was just bound, and
     * updateFocusOrder reads the resulting layout.
     */
    public final void applyContentSelections() {
        if (!this.isAdded()) {
            return;
        }
        final long activePlaylistId = this.getActivePlaylistId();
        final PlaylistContentPolicy playlistContentPolicy = new PlaylistContentPolicy(this.requireContext());
        final SyncPolicy allowed = playlistContentPolicy.readAllowed(activePlaylistId);
        final SyncPolicy effective = playlistContentPolicy.readEffective(activePlaylistId);
        // The flag is held only for the four binds below and lowered before anything else runs.
        this.suppressCheckListeners = true;
        bindCheckBox(filmsCheck, allowed.films, effective.films);
        bindCheckBox(seriesCheck, allowed.series, effective.series);
        bindCheckBox(channelsCheck, allowed.channels, effective.channels);
        bindCheckBox(epgCheck, allowed.epg, effective.epg);
        this.suppressCheckListeners = false;
        playlistContentPolicy.saveGlobalUpdate(activePlaylistId);
        updateSectionVisibility();
        updateFocusOrder();
    }

    /**
     * Fills one per-type progress row from the state. The row is hidden with its text cleared when
     * the type is not enabled. Otherwise it shows either a count or a status text, in red when the
     * status contains the localized error word, and a done icon that stays invisible but keeps its
     * space until the type completes.
     */
    public final void bindProgressRow(final UpdateState updateState, final ContentType contentType, final View view, final TextView textView, final ImageView imageView) {
        final boolean contentFlagSet = isContentFlagSet(updateState, contentType);
        if (view != null) {
            view.setVisibility(contentFlagSet ? View.VISIBLE : View.GONE);
        }
        if (!contentFlagSet) {
            if (textView != null) {
                textView.setText("");
            }
            if (imageView != null) {
                imageView.setVisibility(View.GONE);
            }
            return;
        }
        final Context context = this.getContext();
        if (textView == null || context == null) {
            return;
        }
        // -1 stands for no count reported, so it falls into the status branch below.
        int current = -1;
        if (updateState.getContentTypeCurrent() != null) {
            final Integer currentValue = updateState.getContentTypeCurrent().get(contentType);
            if (currentValue != null) {
                current = currentValue;
            }
        }
        final String status = (updateState.getContentTypeStatus() == null) ? null : updateState.getContentTypeStatus().get(contentType);
        final boolean completed = Boolean.TRUE.equals(updateState.getContentTypeCompleted().get(contentType));
        final String value;
        // A status text is shown for counts at or below zero, except a completed type with a count
        // of exactly 0, which shows "0". For example: -1 shows the status, 0 while running shows
        // the status, 0 when completed shows 0, and 1234 shows 1,234 in an English locale.
        if (current <= 0 && (!completed || current != 0)) {
            if (!TextUtils.isEmpty(status)) {
                value = status;
            } else {
                value = this.getString(R.string.update_content_row_idle);
            }
        } else if (!this.isAdded()) {
            value = String.valueOf(Math.max(0, current));
        } else {
            // Formats with the first configured locale and grouping on, for example 15000 as
            // 15,000 in English or 15 000 in French.
            final NumberFormat integerInstance = NumberFormat.getIntegerInstance(this.getResources().getConfiguration().getLocales().get(0));
            integerInstance.setGroupingUsed(true);
            value = integerInstance.format(Math.max(0, current));
        }
        final int resolveColorResource = ThemeHelper.resolveColorResource(R.color.Settings_text_secondary, context);
        final int resolveColorResource2 = ThemeHelper.resolveColorResource(R.color.error_color, context);
        textView.setTextColor(resolveColorResource);
        // The error check runs on the status even when a number is shown, so a row can show a
        // count in the error colour.
        if (!TextUtils.isEmpty(status) && status.toLowerCase(Locale.getDefault())
                .contains(this.getString(R.string.text_erreur_lowercase))) {
            textView.setTextColor(resolveColorResource2);
        }
        textView.setText(value);
        if (imageView != null) {
            imageView.setVisibility(completed ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Cancels the scheduled update. The success dialog appears only when both auto-update switches
     * are off, so a call while one is still on cancels silently. Exceptions from the service are
     * swallowed.
     */
    public final void disableAutoUpdate() {
        final Context context = this.getContext();
        if (context == null) {
            return;
        }
        try {
            UpdateService.cancelAutoUpdate(context);
            if (!this.isAutoUpdateEnabled() && this.getActivity() != null && this.isAdded()) {
                this.showSuccessDialog(this.getString(R.string.success_mise_a_jour_automatique_desactivee));
            }
        } catch (final Exception obj) {}
    }

    /**
     * Shows each checkbox column only if it has a visible box. Films and channels sit in the left
     * column, series and EPG in the right. For example, with only films allowed, the left column
     * shows and the right one is gone. The label and grid stay hidden while an update runs, and
     * only then is the update button left alone.
     */
    public final void updateSectionVisibility() {
        if (isRefreshMode) {
            showRefreshMode();
            return;
        }

        final boolean hasFilms = isCheckBoxVisible(filmsCheck);
        final boolean hasSeries = isCheckBoxVisible(seriesCheck);
        final boolean hasChannels = isCheckBoxVisible(channelsCheck);
        final boolean hasEpg = isCheckBoxVisible(epgCheck);

        final boolean showLeft = hasFilms || hasChannels;
        final boolean showRight = hasSeries || hasEpg;
        final boolean showAny = showLeft || showRight;

        if (leftColumn != null) {
            leftColumn.setVisibility(showLeft ? View.VISIBLE : View.GONE);
        }
        if (rightColumn != null) {
            rightColumn.setVisibility(showRight ? View.VISIBLE : View.GONE);
        }
        if (contentTypesLabel != null) {
            contentTypesLabel.setVisibility(showAny && !updateActive ? View.VISIBLE : View.GONE);
        }
        if (checkboxGrid != null) {
            checkboxGrid.setVisibility(showAny && !updateActive ? View.VISIBLE : View.GONE);
        }

        // With no visible content type there is nothing to update, so the button is disabled and
        // dimmed. During an update the in-progress layout owns the button.
        if (updateButton != null && !updateActive) {
            updateButton.setEnabled(showAny);
            updateButton.setAlpha(showAny ? 1.0f : 0.55f);
        }
    }

    /**
     * Draws the view model's current state if there is one. Any exception while reading it is
     * dropped, and the screen keeps its current state.
     */
    public final void renderLatestState() {
        final UpdateViewModel model = this.updateViewModel;
        if (model != null) {
            try {
                final UpdateState updateState = model.getStateFlow().getValue();
                if (updateState != null) {
                    renderUpdateState(updateState);
                    return;
                }
            } catch (final Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * A granted permission turns the row button into a non-clickable, non-focusable confirmation
     * in green. A missing one shows the open action in the theme's primary text colour. D-pad
     * focus therefore only lands on actions that are still needed.
     */
    public final void configureReadinessButton(final Button button, final boolean granted) {
        if (button == null) return;
        button.setEnabled(true);
        button.setClickable(!granted);
        button.setFocusable(!granted);
        button.setText(granted
                ? getString(R.string.auto_update_readiness_granted_check)
                : getString(R.string.auto_update_readiness_action_open));
        final Context context = getContext();
        button.setTextColor(granted
                ? getResources().getColor(R.color.custom_group_success_green, null)
                : context != null ? resolveThemeColor(android.R.attr.textColorPrimary, context) : -1);
    }

    /**
     * Below API 33 low-power standby cannot block updates, so the row reports that nothing is
     * required.
     */
    public final void updateStandbyStatus() {
        if (standbyStatusText == null) return;
        final Context context = getContext();
        if (context == null || Build.VERSION.SDK_INT < 33) {
            standbyStatusText.setText(getString(R.string.auto_update_standby_network_status_not_required));
            return;
        }
        standbyStatusText.setText(isLowPowerStandbyActive(context)
                ? getString(R.string.auto_update_standby_network_status_action_required)
                : getString(R.string.auto_update_standby_network_status_ok));
    }

    /**
     * Switches the update section to the running layout. The update button is hidden, the stop
     * button is shown, the checkboxes are disabled and the content selection grid is hidden. Focus
     * follows from the update button to the stop button when it was there.
     */
    public final void showUpdateInProgress() {
        if (this.isRefreshMode) {
            this.showRefreshMode();
            return;
        }
        if (!this.isAdded() || this.isDetached() || this.getContext() == null) {
            return;
        }
        // Records whether the update button held focus before it is hidden. After that the
        // information is lost, because the hidden button can no longer report focus.
        this.restoreFocusToUpdate = (this.restoreFocusToUpdate || (this.updateButton != null && this.updateButton.hasFocus()));
        this.updateActive = true;
        // Clears the result key so the outcome of this new run is not swallowed by the four-second
        // repeat check in showUpdateResult.
        this.lastStatusKey  = "";
        this.lastStatusTime = 0;
        this.lastStatusText = "";
        this.dismissProgressDialog();

        if (this.updateProgressBar != null) {
            this.updateProgressBar.setVisibility(View.VISIBLE);
        }
        if (this.updateStatusText != null) {
            this.updateStatusText.setVisibility(View.VISIBLE);
        }
        setCheckBoxEnabled(this.filmsCheck, false);
        setCheckBoxEnabled(this.seriesCheck, false);
        setCheckBoxEnabled(this.channelsCheck, false);
        setCheckBoxEnabled(this.epgCheck, false);
        setViewVisible(this.contentTypesLabel, false);
        setViewVisible(this.checkboxGrid, false);
        if (this.jaldaVik != null) {
            this.jaldaVik.refreshView();
        }
        if (this.stopButton != null) {
            this.stopButton.setEnabled(true);
            this.stopButton.setClickable(true);
            this.stopButton.setVisibility(View.VISIBLE);
        }
        // The stop button is made visible before this request, so the isInteractable check inside
        // requestFocusWithRetry can pass. updateActive is already true, which matches the true
        // argument.
        if (this.restoreFocusToUpdate && this.stopButton != null) {
            this.restoreFocusToUpdate = false;
            this.requestFocusWithRetry(this.stopButton, true, ++this.focusRequestToken, 0);
        }
        if (this.updateButton != null) {
            this.updateButton.setText(this.getString(R.string.ui_mettre_a_jour_maintenant));
            this.updateButton.setEnabled(false);
            this.updateButton.setVisibility(View.GONE);
        }

        // Recomputed after the buttons change visibility, so the D-pad no longer points at the
        // hidden update button.
        this.updateFocusOrder();
        if (this.navigationController != null) {
            this.navigationController.refreshSelection();
        }
    }

    /**
     * The field is cleared even when the dialog was already hidden, so a later call does nothing.
     */
    public final void dismissProgressDialog() {
        if (this.progressDialog != null) {
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            this.progressDialog = null;
        }
    }

    public final void dismissReadinessDialog() {
        if (readinessDialog != null && readinessDialog.isShowing()) {
            readinessDialog.dismiss();
        }
        readinessDialog = null;
        exactAlarmButton = null;
        standbyButton = null;
    }

    /**
     * dp to pixels with truncation, unlike dpToPx, which rounds. For example, 14dp at density 1.5
     * gives 21px.
     */
    public final int toPixels(final int n) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, n, this.getResources().getDisplayMetrics());
    }

    /**
     * Restores the idle layout. The update button is visible and enabled, the progress bar and
     * stop button are hidden, and the checkboxes are re-enabled. Focus returns to the update
     * button when the stop button had it.
     */
    public final void showUpdateIdle() {
        if (this.isRefreshMode) {
            this.showRefreshMode();
            return;
        }
        if (!this.isAdded() || this.isDetached() || this.getContext() == null) {
            return;
        }
        // Read before the stop button is hidden below. Once hidden it no longer reports focus.
        final boolean b = this.restoreFocusToStop || (this.stopButton != null && this.stopButton.hasFocus());
        this.restoreFocusToUpdate = false;
        // Must be false before requestFocusWithRetry runs with a false argument, because the
        // request is dropped when the two differ.
        this.updateActive = false;
        if (this.jaldaVik != null) {
            this.jaldaVik.refreshView();
        }
        if (this.updateButton != null) {
            this.updateButton.setVisibility(View.VISIBLE);
            this.updateButton.setText(this.getString(R.string.ui_mettre_a_jour_maintenant));
            this.updateButton.setEnabled(true);
            this.updateButton.setClickable(true);
        }
        if (this.updateProgressBar != null) {
            this.updateProgressBar.setIndeterminate(false);
            this.updateProgressBar.setVisibility(View.GONE);
        }
        setCheckBoxEnabled(this.filmsCheck, true);
        setCheckBoxEnabled(this.seriesCheck, true);
        setCheckBoxEnabled(this.channelsCheck, true);
        setCheckBoxEnabled(this.epgCheck, true);
        // Called after updateActive is cleared so that the label and grid, hidden during the
        // update, can reappear.
        updateSectionVisibility();

        if (b && this.updateButton != null) {
            this.restoreFocusToStop = false;
            this.requestFocusWithRetry(this.updateButton, false, ++this.focusRequestToken, 0);
        }
        if (this.stopButton != null) {
            this.stopButton.setClickable(true);
            this.stopButton.setEnabled(true);
            this.stopButton.setVisibility(View.GONE);
        }
        this.updateFocusOrder();
        if (this.navigationController != null) {
            this.navigationController.refreshSelection();
        }
    }

    /**
     * Forces the keep-favorites option on. The switch is hidden, disabled and checked, and the
     * stored flag is rewritten to true only when it reads false. A missing key already reads as
     * true.
     */
    public final void ensureKeepFavorites() {
        if (this.keepFavoritesSwitch != null) {
            this.keepFavoritesSwitch.setVisibility(View.GONE);
            this.keepFavoritesSwitch.setEnabled(false);
            if (!this.keepFavoritesSwitch.isChecked()) {
                this.keepFavoritesSwitch.setChecked(true);
            }
        }
        final Context context = this.getContext();
        if (context != null) {
            final SharedPreferences sharedPreferences = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
            if (!sharedPreferences.getBoolean("keep_favorites", true)) {
                com.google.android.recaptcha.internal.MiscUtils.putBooleanAndApply(sharedPreferences, "keep_favorites", true);
            }
        }
    }

    /**
     * Relies on requireContext, so it throws when the fragment is not attached. Callers check
     * isAdded or getContext first.
     */
    public final long getActivePlaylistId() {
        return SessionManager.getInstance(requireContext()).getActivePlaylistId();
    }

    /**
     * Falls back through the stored general status, then the content status, then, only when b is
     * true, the preparation text. With no context, or nothing found and b false, it returns an
     * empty string.
     */
    public final String getLastUpdateStatus(final boolean b) {
        final Context context = this.getContext();
        if (context == null) {
            return "";
        }
        final SharedPreferences sharedPreferences = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        String string = sharedPreferences.getString("last_update_status", "");
        if (TextUtils.isEmpty(string)) {
            string = sharedPreferences.getString("last_update_content_status", "");
        }
        if (TextUtils.isEmpty(string) && b) {
            string = this.getString(R.string.update_preparation);
        }
        return (string != null) ? string : "";
    }

    /**
     * The interactable checkboxes in the fixed order films, series, channels, EPG.
     * updateFocusOrder takes the last entry as the box above the buttons.
     */
    public final ArrayList getVisibleCheckBoxes() {
        final ArrayList<Object> list = new ArrayList<Object>();
        if (isInteractable(this.filmsCheck)) {
            list.add(this.filmsCheck);
        }
        if (isInteractable(this.seriesCheck)) {
            list.add(this.seriesCheck);
        }
        if (isInteractable(this.channelsCheck)) {
            list.add(this.channelsCheck);
        }
        if (isInteractable(this.epgCheck)) {
            list.add(this.epgCheck);
        }
        return (ArrayList) list;
    }

    /**
     * Whether the options section counts as expanded. The section header's click
     * (ViewClickDispatcher kind 8) clears it when that section closes; nothing in this tree sets it.
     */
    public boolean advancedExpanded = false;

    /** The auto-update switch: the active-only mode, which the legacy "auto_update" key mirrors. */
    public final View getAutoUpdateSwitch() {
        return this.activeOnlySwitch;
    }

    /** The other auto-update mode's switch (several playlists, "auto_update_multi"). */
    public final View getAutoUpdateRow() {
        return this.multiSwitch;
    }

    /** The row that opens the update interval picker. */
    public final View getIntervalButton() {
        return this.autoUpdateIntervalRow;
    }

    /** The view focused when an opened section names no focus target of its own. */
    public final View getDefaultFocusView() {
        return this.rootView;
    }

    /**
     * The schedule rows of the auto-update modes that can take focus now: the daily time
     * (active-only), the multi-playlist settings and the standby settings, in that order.
     */
    public final List<View> scheduleViews() {
        final ArrayList<View> views = new ArrayList<>();
        // Checked in display order, so the first entry is the topmost reachable row.
        for (final View view : new View[]{this.autoUpdateTimeRow, this.multiSettingsRow, this.standbySettingsRow}) {
            if (isInteractable(view)) {
                views.add(view);
            }
        }
        return views;
    }

    /**
     * Reads the auto-update settings back into the section before it opens, as loadPreferences
     * does: the two mode switches (multi wins over active-only), the rows they show, and the time
     * and interval labels.
     */
    public final void refreshAutoUpdateSection() {
        final Context context = this.getContext();
        if (context == null) {
            return;
        }
        final SharedPreferences sharedPreferences = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        final boolean multi = sharedPreferences.getBoolean("auto_update_multi", true);
        // Multi wins: if both flags are stored as true, only multi is turned on.
        final boolean activeOnly = !multi && sharedPreferences.getBoolean("auto_update_active_only", false);
        this.suppressListeners = true;
        if (this.activeOnlySwitch != null) {
            this.activeOnlySwitch.setChecked(activeOnly);
        }
        if (this.multiSwitch != null) {
            this.multiSwitch.setChecked(multi);
        }
        this.suppressListeners = false;
        // Writes the resolved pair back and sets which rows are visible. Stored multi=true and
        // active-only=true therefore become multi=true, active-only=false.
        this.saveAutoUpdateSettings(activeOnly, multi);
        if (this.autoUpdateTimeText != null) {
            this.updateTimeLabel(sharedPreferences.getInt("auto_update_hour", 4), sharedPreferences.getInt("auto_update_minute", 0));
        }
        if (this.autoUpdateIntervalText != null) {
            this.updateIntervalLabel(loadUpdateIntervalHours(sharedPreferences));
        }
    }

    /**
     * Auto-update counts as on when either mode switch is checked. A missing switch counts as
     * unchecked.
     */
    public final boolean isAutoUpdateEnabled() {
        return (this.activeOnlySwitch != null && this.activeOnlySwitch.isChecked()) || (this.multiSwitch != null && this.multiSwitch.isChecked());
    }

    /**
     * Loads the user's playlists in the background and hands them to every queued callback.
     * Without a context the callback gets an empty list at once. While a load is in flight, new
     * callbacks only join the queue.
     */
    public final void loadPlaylists(final ItemsLoadedCallback itemsLoadedCallback) {
        if (this.getContext() == null) {
            if (itemsLoadedCallback != null) {
                itemsLoadedCallback.onItemsLoaded(Collections.emptyList());
            }
            return;
        }
        if (itemsLoadedCallback != null) {
            this.pendingCallbacks.add(itemsLoadedCallback);
        }
        if (this.loadingPlaylists) return;
        this.loadingPlaylists = true;
        // Captured before the load starts. onDestroyView increments loadGeneration, so for a load
        // that outlives its view the two numbers differ.
        final int loadGen = this.loadGeneration;
        final PlaylistSettingsLoadCallback task = new PlaylistSettingsLoadCallback(this, loadGen);
        // Reached after loadingPlaylists is set, so the empty result goes through the same load
        // callback as a real one.
        if (this.getContext() == null) {
            task.onItemsLoaded(Collections.emptyList());
            return;
        }
        // onDestroy shuts the executor down when no update is running, so a fragment that loads
        // again gets a fresh single thread.
        if (this.executor == null || this.executor.isShutdown()) {
            this.executor = Executors.newSingleThreadExecutor();
        }
        if (this.mainHandler == null) {
            this.mainHandler = new Handler(Looper.getMainLooper());
        }
        this.executor.execute(new UiTaskRunnable(this, task, 16));
    }

    /**
     * Reloads everything the screen shows from preferences: content checkboxes, the two exclusive
     * auto-update modes, update on startup, hiding new groups for the active user, the playlist
     * list, the time and interval labels and the EPG retention days.
     */
    public final void loadPreferences() {
        if (this.getContext() == null) {
            return;
        }
        final SharedPreferences sharedPreferences = this.requireContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        this.applyContentSelections();
        boolean boolean1 = sharedPreferences.getBoolean("auto_update_active_only", false);
        final boolean boolean2 = sharedPreferences.getBoolean("auto_update_multi", true);
        if (boolean2) {
            // multi overrides active
            boolean1 = false;
        }
        final boolean boolean3 = sharedPreferences.getBoolean("update_on_startup", false);
        this.suppressListeners = true;
        if (this.activeOnlySwitch != null) {
            this.activeOnlySwitch.setChecked(boolean1);
        }
        if (this.multiSwitch != null) {
            this.multiSwitch.setChecked(boolean2);
        }
        if (this.startupSwitch != null) {
            this.startupSwitch.setChecked(boolean3);
        }
        final Context context = this.getContext();
        if (context != null && this.hideNewGroupsSwitch != null) {
            final Context context2 = this.getContext();
            long activeUserId;
            if (context2 == null) {
                activeUserId = -1L;
            } else {
                activeUserId = SessionManager.getInstance(context2).getActiveUserId();
            }
            // Per user: with no context the lookup uses user id -1.
            this.hideNewGroupsSwitch.setChecked(PlaylistUtils.shouldHideNewGroups(context, activeUserId));
        }
        this.suppressListeners = false;
        // Called after the listeners are unsuppressed. It saves the resolved modes and shows or
        // hides the schedule rows for them.
        this.saveAutoUpdateSettings(boolean1, boolean2);
        this.loadPlaylists(null);
        this.ensureKeepFavorites();
        if (this.autoUpdateTimeText != null) {
            this.updateTimeLabel(sharedPreferences.getInt("auto_update_hour", 4), sharedPreferences.getInt("auto_update_minute", 0));
        }
        if (this.autoUpdateIntervalText != null) {
            this.updateIntervalLabel(loadUpdateIntervalHours(sharedPreferences));
        }
        // Shown clamped to between 0 and 14 days, so a stored 30 shows 14 and -1 shows 0.
        final int epgRetentionDays = StringUtils.getEpgRetentionDays(this.requireContext(), this.getActivePlaylistId());
        if (this.epgRetentionText != null) {
            this.epgRetentionText.setText(String.valueOf(Math.max(0, Math.min(14, epgRetentionDays))));
        }
    }

    /**
     * Lists the active user's remote playlists. Each non-remote playlist gets its per-playlist
     * multi auto-update flag turned off, keyed as "auto_update_multi_enabled_" plus its id, so id
     * 7 gives "auto_update_multi_enabled_7". All flag writes go out in one apply. If an exception
     * occurs first, the edits are not applied and an empty list is returned.
     */
    public final List loadActivePlaylists() {
        final Context context = this.getContext();
        if (context == null) {
            return Collections.emptyList();
        }
        if (this.database == null) {
            this.database = AppDatabase.getDatabase(context.getApplicationContext());
        }
        final long activeUserId = SessionManager.getInstance(context).getActiveUserId();
        try {
            final ArrayList playlistsForUser = this.database.playlistDao().findByUser(activeUserId);
            final ArrayList list = new ArrayList();
            final SharedPreferences.Editor edit = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit();
            final int size = playlistsForUser.size();
            int i = 0;
            while (i < size) {
                final PlaylistEntity playlistEntity = (PlaylistEntity) playlistsForUser.get(i);
                i++;
                if (AppUtils.isRemotePlaylist(playlistEntity)) {
                    list.add(playlistEntity);
                    continue;
                }
                if (playlistEntity != null) {
                    edit.putBoolean("auto_update_multi_enabled_" + playlistEntity.getPlaylistId(), false);
                }
            }
            edit.apply();
            return (List) list;
        } catch (final Exception ex) {
            return Collections.emptyList();
        }
    }

    /**
     * Reports an update result. s is the message, arg3 is success, and b picks a dialog instead of
     * a toast. An empty message falls back to the generic success or failure text. Failures stay
     * on screen longer as a long toast.
     */
    public final void showUpdateResult(String s, final boolean arg3, final boolean b) {
        if (!this.isAdded()) {
            return;
        }
        final String fallback = this.getString(arg3 ? R.string.update_completed_success : R.string.toast_echec_de_la_mise_a_jour);
        if (TextUtils.isEmpty(s)) {
            s = fallback;
        }
        final long elapsedRealtime = SystemClock.elapsedRealtime();
        final String s2 = (arg3 ? "S" : "F") + "|" + ((s != null) ? s : "");
        // Ignore the same result reported again within a short window
        if (s2.equals(lastStatusKey) && elapsedRealtime - lastStatusTime < 4000L) {
            return;
        }
        lastStatusKey = s2;
        lastStatusTime = elapsedRealtime;
        if (b) {
            if (arg3) {
                this.showSuccessDialog(s);
            } else {
                this.showErrorDialog(s);
            }
        } else {
            if (this.getContext() == null) {
                return;
            }
            PlaylistUtils.makeWaveToast(this.getContext(), s, arg3 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The authentication dialog's Log in (the update stopped on a login error): the update waits until the
     * playlist's login is put right and the user starts it again. The error dialog closes, its key is dropped so
     * the same error shows again on the next failed run, and playlist management opens to edit the login.
     */
    public final void postponeUpdate() {
        dismissProgressDialog();
        this.lastStatusText = "";
        this.lastStatusKey = "";
        openPlaylistManagement();
    }

    /**
     * Opens playlist management. If the activity cannot be started, an error dialog shows the
     * exception message instead.
     */
    public final void openPlaylistManagement() {
        try {
            startActivity(new Intent(getActivity(), PlaylistManagementActivity.class));
        } catch (final Exception e) {
            showErrorDialog(getString(R.string.error_impossible_douvrir_la_gestion_des_playlists, e.getMessage()));
        }
    }

    @Override
    public final void collapse() {
        if (navigationController != null) navigationController.collapsePanel();
    }

    /**
     * Like renderLatestState, but it also requires the fragment to be added and attached, and it
     * does not catch exceptions.
     */
    public final void refreshFromViewModel() {
        if (this.updateViewModel != null && this.isAdded() && !this.isDetached()) {
            final UpdateState updateState = this.updateViewModel.getStateFlow().getValue();
            if (updateState != null) {
                renderUpdateState(updateState);
            }
        }
    }

    /**
     * Brings the readiness dialog in line with the system state. Each permission button becomes a
     * confirmation or an action. The dialog shows OK only when both are ready and Close otherwise.
     * Focus goes to the first missing item.
     */
    public final void updateReadinessButtons() {
        final Context context = getContext();
        if (context == null) return;

        // Exact alarms need a grant only from API 31. On older releases this counts as granted.
        final boolean alarmMissing = (Build.VERSION.SDK_INT >= 31) && !UpdateService.canScheduleExactAlarms(context);
        final boolean alarmGranted = !alarmMissing;
        final boolean standbyMissing = (Build.VERSION.SDK_INT >= 33) && isLowPowerStandbyActive(context);
        final boolean standbyGranted = !standbyMissing;

        configureReadinessButton(exactAlarmButton, alarmGranted);
        configureReadinessButton(standbyButton, standbyGranted);

        final boolean everythingReadyAfterOpening = !alarmMissing && !standbyMissing;
        if (readinessDialog != null && readinessDialog.isShowing()) {
            final Button systemDoneButton = readinessDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            final Button systemLaterButton = readinessDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (systemDoneButton != null) {
                systemDoneButton.setVisibility(everythingReadyAfterOpening ? View.VISIBLE : View.GONE);
            }
            if (systemLaterButton != null) {
                systemLaterButton.setVisibility(everythingReadyAfterOpening ? View.GONE : View.VISIBLE);
            }
        }

        // Focus priority: the exact-alarm button if that grant is missing, else the standby button
        // if standby blocks, else the dialog's OK button. There is no target when there is no
        // dialog.
        final Button focusTarget = alarmMissing && exactAlarmButton != null
                ? exactAlarmButton
                : standbyMissing && standbyButton != null
                ? standbyButton
                : readinessDialog != null
                ? readinessDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                : null;
        if (focusTarget != null) {
            // Posted instead of requested directly, so focus is set after the dialog has laid out
            // its changed buttons.
            focusTarget.post(new FocusRequester(focusTarget, 2));
        }
    }

    /**
     * Syncs the update section with the presenter and the running state. Checkboxes are rebound
     * from the policy only when the presenter is ready and nothing is updating or refreshing, and
     * are disabled otherwise. The update button needs both that readiness and at least one visible
     * content type.
     */
    public final void updateControlsState() {
        if (rootView == null || jaldaVik == null || !isAdded()) {
            return;
        }
        jaldaVik.refreshView();
        final boolean b2 = jaldaVik.isReady() && !updateActive && !isContentRefreshing;
        if (b2) {
            if (isRefreshMode) {
                // Refresh mode rebinds without saving the global update setting, and keeps the
                // refresh labels stored in the checkbox tags.
                refreshCheckBoxes();
            } else {
                applyContentSelections();
            }
        } else {
            setCheckBoxEnabled(filmsCheck, false);
            setCheckBoxEnabled(seriesCheck, false);
            setCheckBoxEnabled(channelsCheck, false);
            setCheckBoxEnabled(epgCheck, false);
        }
        if (!updateActive && !isContentRefreshing && updateButton != null) {
            final boolean b3 = isCheckBoxVisible(filmsCheck) || isCheckBoxVisible(seriesCheck) || isCheckBoxVisible(channelsCheck) || isCheckBoxVisible(epgCheck);
            updateButton.setEnabled(b2 && b3);
            updateButton.setClickable(b2 && b3);
            this.updateButton.setAlpha((b2 && b3) ? 1.0f : 0.55f);
        }
        updateFocusOrder();
        if (navigationController != null) {
            navigationController.refreshSelection();
        }
    }

    @Override
    public final boolean isExpanded() {
        return navigationController != null && navigationController.isExpanded();
    }

    /**
     * Rebuilds the D-pad neighbours of the update section. The row above, a two-column checkbox
     * grid (films over channels on the left, series over EPG on the right) and the update or stop
     * button below are linked from whichever views are currently interactable. A neighbour id
     * equal to the view's own id keeps focus in place. Focus is moved off a button that has just
     * become unreachable.
     */
    public final void updateFocusOrder() {
        if (this.updateButton == null || this.stopButton == null || this.updateHeader == null) {
            return;
        }

        final boolean visible = isInteractable(this.updateButton);
        final boolean visible2 = isInteractable(this.stopButton);
        final ArrayList visibleCheckBoxes = this.getVisibleCheckBoxes();
        // Last focusable checkbox of the grid
        final CheckBox checkBox = visibleCheckBoxes.isEmpty() ? null : (CheckBox) kotlin.collections.unsigned.CommonHelpers.fromEnd(1, visibleCheckBoxes);
        // checkBox2 and checkBox3 are the top and bottom of the left column, and checkBox4 and
        // checkBox5 the top and bottom of the right. A column with only one box has the same view
        // at both ends. With only channels and EPG allowed, checkBox2 and checkBox3 are both
        // channels.
        final CheckBox checkBox2 = isInteractable(this.filmsCheck) ? this.filmsCheck : (isInteractable(this.channelsCheck) ? this.channelsCheck : null);
        final CheckBox checkBox3 = isInteractable(this.channelsCheck) ? this.channelsCheck : checkBox2;
        final CheckBox checkBox4 = isInteractable(this.seriesCheck) ? this.seriesCheck : (isInteractable(this.epgCheck) ? this.epgCheck : null);
        final CheckBox checkBox5 = isInteractable(this.epgCheck) ? this.epgCheck : checkBox4;
        // The view above the grid: the report button when reachable, otherwise the manual update
        // row.
        final View manualRow = isInteractable(this.manualReportButton) ? this.manualReportButton : this.manualUpdateRow;

        int id = manualRow.getId();
        final int id2 = this.updateButton.getId();
        final int id3 = this.stopButton.getId();
        // id4 is the stop button when shown, else the update button. focusableUpTarget, the target
        // below the grid, prefers the update button, then the stop button. When neither is
        // interactable it ends at the update button's id.
        final int id4 = visible2 ? id3 : id2;
        final int focusableUpTarget = visible ? id2 : (visible2 ? id3 : id4);
        // The first grid view below the manual row: left column top, else right column top, else
        // straight to the buttons.
        final int firstColumnFirstFocusId = (checkBox2 != null) ? checkBox2.getId() : ((checkBox4 != null) ? checkBox4.getId() : focusableUpTarget);

        // Up and right point at the row itself, and left goes to the navigation view. Pressing up
        // or right on the row therefore leaves focus where it is.
        this.manualUpdateRow.setNextFocusUpId(this.manualUpdateRow.getId());
        this.manualUpdateRow.setNextFocusDownId(isInteractable(this.manualReportButton)
                ? this.manualReportButton.getId()
                : firstColumnFirstFocusId);
        this.manualUpdateRow.setNextFocusLeftId(R.id.nav_view);
        this.manualUpdateRow.setNextFocusRightId(this.manualUpdateRow.getId());

        this.manualReportButton.setNextFocusUpId(this.manualUpdateRow.getId());
        this.manualReportButton.setNextFocusDownId(firstColumnFirstFocusId);
        this.manualReportButton.setNextFocusLeftId(R.id.nav_view);
        this.manualReportButton.setNextFocusRightId(this.manualReportButton.getId());

        // Clears every checkbox's old links first, so a box hidden since the last pass cannot keep
        // pointing somewhere. Right is set to the box itself, so a box without a right neighbour
        // keeps focus.
        for (final CheckBox checkBox6 : new CheckBox[] { this.filmsCheck, this.seriesCheck, this.channelsCheck, this.epgCheck }) {
            if (checkBox6 != null) {
                checkBox6.setNextFocusUpId(-1);
                checkBox6.setNextFocusDownId(-1);
                checkBox6.setNextFocusLeftId(-1);
                checkBox6.setNextFocusRightId(checkBox6.getId());
            }
        }
        // For example, with films and series visible and the update button shown: films goes down
        // to update and right to series, and series goes left to films and down to update.
        if (checkBox2 != null) {
            checkBox2.setNextFocusUpId(id);
            checkBox2.setNextFocusLeftId(R.id.nav_view);
            checkBox2.setNextFocusRightId((checkBox4 != null) ? checkBox4.getId() : checkBox2.getId());
            checkBox2.setNextFocusDownId((checkBox3 != null && checkBox3 != checkBox2) ? checkBox3.getId() : focusableUpTarget);
        }
        if (checkBox3 != null && checkBox3 != checkBox2) {
            checkBox3.setNextFocusUpId((checkBox2 != null && checkBox2 != checkBox3) ? checkBox2.getId() : id);
            checkBox3.setNextFocusLeftId(R.id.nav_view);
            checkBox3.setNextFocusRightId((checkBox5 != null) ? checkBox5.getId() : checkBox3.getId());
            checkBox3.setNextFocusDownId(focusableUpTarget);
        }
        if (checkBox4 != null) {
            checkBox4.setNextFocusUpId(id);
            checkBox4.setNextFocusLeftId((checkBox2 != null) ? checkBox2.getId() : R.id.nav_view);
            checkBox4.setNextFocusDownId((checkBox5 != null && checkBox5 != checkBox4) ? checkBox5.getId() : focusableUpTarget);
        }
        if (checkBox5 != null && checkBox5 != checkBox4) {
            checkBox5.setNextFocusUpId((checkBox4 != null && checkBox4 != checkBox5) ? checkBox4.getId() : id);
            // Left from the bottom-right box goes to the bottom of the left column, or its top, or
            // the navigation view when the left column is empty.
            checkBox5.setNextFocusLeftId((checkBox3 != null) ? checkBox3.getId() : ((checkBox2 != null) ? checkBox2.getId() : R.id.nav_view));
            checkBox5.setNextFocusDownId(focusableUpTarget);
        }

        // From here on, id means the box directly above the buttons: the last visible checkbox, or
        // the row above the grid when no checkbox is reachable.
        if (checkBox != null) {
            id = checkBox.getId();
        }
        this.stopButton.setNextFocusUpId(visible ? id2 : id); // Pass focus up to update button or last checkbox
        this.stopButton.setNextFocusRightId(id3);
        this.updateButton.setNextFocusRightId(id2);
        if (this.updateButton.isShown()) {
            this.updateButton.setNextFocusDownId(visible2 ? id3 : id4);
            this.updateButton.setNextFocusUpId(id); // Pass focus up to last visible checkbox or row above
        }
        if (this.stopButton.isShown()) {
            this.stopButton.setNextFocusDownId(id4);
        }
        // Up from the options header lands on the lowest reachable control of the update section:
        // the stop button, then the update button, then the last checkbox.
        if (this.optionsHeader != null) {
            this.optionsHeader.setNextFocusUpId(visible2 ? id3 : (visible ? id2 : id));
        }
        // Only a button that has just become unreachable loses focus here. Focus elsewhere is left
        // alone.
        final View currentFocus = (this.rootView != null) ? this.rootView.findFocus() : null;
        if (currentFocus == this.updateButton && !visible) {
            if (visible2) {
                this.stopButton.requestFocus();
            } else if (checkBox != null) {
                checkBox.requestFocus();
            } else if (this.updateHeader.isFocusable()) {
                this.updateHeader.requestFocus();
            }
        } else if (currentFocus == this.stopButton && !visible2) {
            if (visible) {
                this.updateButton.requestFocus();
            } else if (checkBox != null) {
                checkBox.requestFocus();
            } else if (this.updateHeader.isFocusable()) {
                this.updateHeader.requestFocus();
            }
        }
    }

    /**
     * Redraws a running update after the view is rebuilt. A service bound through SettingsActivity
     * that reports isUpdating takes priority, with its stored status and progress. Otherwise the
     * stored running flag is used. Nothing changes when neither reports a running update, and any
     * exception leaves the screen as it is.
     */
    public final void restoreUpdateStatus() {
        if (!isAdded() || getContext() == null) return;
        if (jaldaVik != null) jaldaVik.refreshView();
        updateFocusOrder();
        if (isRefreshMode) {
            showRefreshMode();
            return;
        }
        try {
            // Cleared on every restore, so no next-run confirmation from an earlier schedule is
            // posted after the view comes back.
            pendingAutoUpdateSchedule = false;
            if (getActivity() instanceof SettingsActivity) {
                final UpdateService svc = ((SettingsActivity) getActivity()).updateService;
                if (svc != null && svc.isUpdating) {
                    showUpdateInProgress();
                    final SharedPreferences prefs = requireContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
                    final String status = prefs.getString("last_update_status", getString(R.string.btn_mise_a_jour_en_cours));
                    // The service path passes the stored progress unclamped. A stored 0 still
                    // gives an indeterminate bar through setProgressState.
                    final int progress  = prefs.getInt("last_update_progress", 0);
                    if (updateStatusText != null) updateStatusText.setText(status);
                    setProgressState(progress, true);
                    return;
                }
            }
            final Context ctx = getContext();
            final boolean updateRunning = ctx != null && StringUtils.isUpdateRunning(ctx);
            if (updateRunning) {
                showUpdateInProgress();
                final String status = getLastUpdateStatus(true);
                final Context ctx2 = getContext();
                // Clamped to the range 0 to 100, so a stored 140 shows as 100 and -3 becomes 0,
                // which makes the bar indeterminate.
                final int progress = ctx2 == null ? 0
                        : Math.max(0, Math.min(100, ctx2.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getInt("last_update_progress", 0)));
                if (updateStatusText != null) {
                    updateStatusText.setText(status);
                    updateStatusText.setVisibility(TextUtils.isEmpty(status) ? View.GONE : View.VISIBLE);
                }
                setProgressState(progress, true);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Lays out refresh mode. The four checkboxes take refresh-specific labels, all auto-update
     * options and per-type progress rows are hidden, and the update button starts the refresh or,
     * while one runs, shows that it is in progress without being clickable.
     */
    public final void showRefreshMode() {
        setViewVisible(updateButton, true);
        setViewVisible(stopButton, false);
        setViewVisible(contentTypesLabel, !isContentRefreshing);
        setViewVisible(checkboxGrid, !isContentRefreshing);
        setViewVisible(leftColumn, true);
        setViewVisible(rightColumn, true);
        // All boxes are first made visible. refreshCheckBoxes below hides the ones the policy does
        // not allow.
        setViewVisible(filmsCheck, true);
        setViewVisible(seriesCheck, true);
        setViewVisible(channelsCheck, true);
        setViewVisible(epgCheck, true);

        setViewVisible(updateProgressBar, isContentRefreshing);
        setViewVisible(progressContainer, false);
        setViewVisible(activeOnlySwitch, false);
        setViewVisible(multiSwitch, false);
        setViewVisible(autoUpdateTimeRow, false);
        setViewVisible(autoUpdateIntervalRow, false);
        setViewVisible(standbySettingsRow, false);
        setViewVisible(multiSettingsRow, false);
        setViewVisible(startupSwitch, false);
        setViewVisible(hideNewGroupsSwitch, false);
        setViewVisible(epgRetentionRow, false);

        if (isAdded()) {
            if (contentTypesLabel != null) {
                contentTypesLabel.setText(R.string.stalker_refresh_content_types);
            }
            // Writing the labels sets the tags as well, so the rebind in refreshCheckBoxes keeps
            // these labels instead of restoring the layout text.
            setCheckBoxLabel(filmsCheck, R.string.stalker_refresh_movie_groups);
            setCheckBoxLabel(seriesCheck, R.string.stalker_refresh_series_groups);
            setCheckBoxLabel(channelsCheck, R.string.stalker_refresh_live_catalog);
            setCheckBoxLabel(epgCheck, R.string.stalker_refresh_epg);

            if (updateButton != null) {
                updateButton.setEnabled(true);
                updateButton.setClickable(!isContentRefreshing);
                updateButton.setText(isContentRefreshing
                        ? R.string.stalker_refresh_in_progress
                        : R.string.stalker_refresh_now);
            }

            refreshCheckBoxes();

            if (!isContentRefreshing) {
                setViewVisible(updateStatusText, false);
                if (jaldaVik != null) {
                    jaldaVik.refreshView();
                }
            } else {
                // Applied after refreshCheckBoxes, because bindCheckBox re-enables every allowed
                // box.
                if (filmsCheck != null) filmsCheck.setEnabled(false);

                if (seriesCheck != null) seriesCheck.setEnabled(false);

                if (channelsCheck != null) channelsCheck.setEnabled(false);

                if (epgCheck != null) epgCheck.setEnabled(false);
            }
        }
        if (jaldaVik != null) {
            jaldaVik.refreshView();
        }
        updateFocusOrder();
    }

    /**
     * Shows the status line either when forced (the update is running) or when the run has
     * completed or failed for the playlist in pendingPlaylistId and that playlist is still active.
     * Otherwise the line is hidden. An empty text always hides it. For example, COMPLETED with
     * pending id 5 shows while 5 is active and hides once playlist 6 is active.
     */
    public final void setStatusText(final String text, final boolean force, final UpdateStage updateStage) {
        if (this.updateStatusText == null) {
            return;
        }
        final boolean b = updateStage == UpdateStage.COMPLETED || updateStage == UpdateStage.ERROR;
        final boolean b2 = this.pendingPlaylistId != -1L && this.pendingPlaylistId == this.getActivePlaylistId();
        final boolean b3 = !TextUtils.isEmpty(text) && (force || (b && b2));
        if (b3) {
            this.updateStatusText.setText(text);
        }
        this.updateStatusText.setVisibility(b3 ? View.VISIBLE : View.GONE);
    }

    @Override
    public final View getView2() {
        return navigationController != null ? navigationController.getView2() : null;
    }

    /**
     * Moves focus to view for a given mode. b is true for the running layout and false for idle. n
     * is the request token and n2 counts attempts. A request is dropped when its token is stale,
     * the view is gone or the mode changed. A failed attempt is retried every 48 ms while n2 is
     * below 6.
     */
    public final void requestFocusWithRetry(final View view, final boolean b, final int n, final int n2) {
        if (n != this.focusRequestToken || this.rootView == null || !this.isAdded() || this.isDetached() || this.updateActive != b) {
            return;
        }
        if (isInteractable(view) && this.navigationController != null) {
            this.navigationController.handleOptionFocus(view);
        }
        // Once focus is on the view, the matching restore flag is cleared so later layout passes
        // do not pull focus back.
        if (isInteractable(view) && (view.hasFocus() || view.requestFocus())) {
            if (b) {
                this.restoreFocusToUpdate = false;
            } else {
                this.restoreFocusToStop = false;
            }
            return;
        }
        if (n2 < 6) {
            // The delayed task carries the same token, so a newer request or onDestroyView makes
            // any pending attempt stop at the first check.
            view.postDelayed(new DeferredTask(this, view, b, n, n2), 48L);
        }
    }

    @Override
    public final boolean isAnimating() {
        return navigationController != null && navigationController.isAnimating();
    }

    /**
     * Saves the two auto-update modes. b is active-only and b2 is multi, and the legacy
     * "auto_update" key mirrors active-only. The daily time row belongs to active-only and the
     * multi settings row to multi. Interval and standby rows show for either. For example,
     * b=false, b2=true hides the time row and shows the other three.
     */
    public final void saveAutoUpdateSettings(final boolean b, final boolean b2) {
        final Context context = this.getContext();
        if (context == null) {
            return;
        }
        final SharedPreferences.Editor edit = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit();
        edit.putBoolean("auto_update_active_only", b);
        edit.putBoolean("auto_update_multi", b2);
        edit.putBoolean("auto_update", b);
        edit.apply();
        if (this.autoUpdateTimeRow != null) {
            this.autoUpdateTimeRow.setVisibility(b ? View.VISIBLE : View.GONE);
        }
        if (this.multiSettingsRow != null) {
            this.multiSettingsRow.setVisibility(b2 ? View.VISIBLE : View.GONE);
        }
        final boolean b3 = b || b2;
        if (this.autoUpdateIntervalRow != null) {
            this.autoUpdateIntervalRow.setVisibility(b3 ? View.VISIBLE : View.GONE);
        }
        if (this.standbySettingsRow != null) {
            this.standbySettingsRow.setVisibility(b3 ? View.VISIBLE : View.GONE);
        }
        // The standby text is refreshed only when its row becomes visible.
        if (b3) {
            updateStandbyStatus();
        }
        if (this.navigationController != null) {
            this.navigationController.refreshSelection();
        }
    }

    @Override
    public final boolean isVisibleOnScreen() {
        return navigationController != null && navigationController.isVisibleOnScreen();
    }

    /**
     * Saves the checked content types for the active playlist. Each is ANDed with what the
     * playlist allows, so a checked EPG box on a playlist whose EPG is not allowed is saved as
     * off. Per-playlist saving happens only for ids above 0. The global setting is saved for any
     * id. Exceptions are swallowed.
     */
    public final void saveContentSelections() {
        if (filmsCheck == null || seriesCheck == null || channelsCheck == null || epgCheck == null) {
            return;
        }
        try {
            if (this.getContext() == null) {
                return;
            }
            final long activePlaylistId = this.getActivePlaylistId();
            final PlaylistContentPolicy playlistContentPolicy = new PlaylistContentPolicy(this.requireContext());
            final boolean checked = filmsCheck.isChecked();
            final boolean checked2 = seriesCheck.isChecked();
            final boolean checked3 = channelsCheck.isChecked();
            final boolean checked4 = epgCheck.isChecked();
            if (activePlaylistId > 0L) {
                final SyncPolicy allowed = playlistContentPolicy.readAllowed(activePlaylistId);
                playlistContentPolicy.saveUpdate(activePlaylistId, new SyncPolicy(checked && allowed.films, checked2 && allowed.series, checked3 && allowed.channels, checked4 && allowed.epg));
                playlistContentPolicy.refreshIfActive(activePlaylistId);
            }
            playlistContentPolicy.saveGlobalUpdate(activePlaylistId);
            filmsCheck.isChecked();
            seriesCheck.isChecked();
            channelsCheck.isChecked();
            epgCheck.isChecked();
        } catch (final Exception obj) {}
    }

    /**
     * Routes D-pad keys on the update section itself. When focus is on one of its eight views, it
     * rebuilds the neighbour ids, moves focus to the one for the key and consumes the key. Left
     * onto the navigation view, and any non-arrow key, go to the panel. The key is also consumed,
     * without moving, when the target is -1 or not interactable.
     */
    @Override
    public final boolean isItemEnabled(final int keyCode) {
        delegate: {
            if (isAdded()) {
                View currentFocus = requireActivity().getCurrentFocus();
                if (currentFocus == manualUpdateRow ||
                        currentFocus == manualReportButton ||
                        currentFocus == filmsCheck ||
                        currentFocus == seriesCheck ||
                        currentFocus == channelsCheck ||
                        currentFocus == epgCheck ||
                        currentFocus == updateButton ||
                        currentFocus == stopButton) {
                    // Recomputed before each move, so a view hidden since the last pass is never
                    // used as a target.
                    updateFocusOrder();
                    int nextFocusId;
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_UP: // KEYCODE_DPAD_UP
                            nextFocusId = currentFocus.getNextFocusUpId();
                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN: // KEYCODE_DPAD_DOWN
                            nextFocusId = currentFocus.getNextFocusDownId();
                            break;
                        case KeyEvent.KEYCODE_DPAD_LEFT: // KEYCODE_DPAD_LEFT
                            nextFocusId = currentFocus.getNextFocusLeftId();
                            if (nextFocusId == R.id.nav_view) break delegate;
                            break;
                        case KeyEvent.KEYCODE_DPAD_RIGHT: // KEYCODE_DPAD_RIGHT
                            nextFocusId = currentFocus.getNextFocusRightId();
                            break;
                        default:
                            break delegate;
                    }
                    if (rootView != null && nextFocusId != -1) {
                        View view = rootView.findViewById(nextFocusId);
                        if (!isInteractable(view)) return true;
                        if (navigationController != null) navigationController.handleOptionFocus(view);
                        // Where a neighbour id is the view's own id, this requests focus on the
                        // same view, so the key is eaten and focus stays put.
                        view.requestFocus();
                    }
                    return true;
                }
            }
        }
        return navigationController != null && navigationController.isItemEnabled(keyCode);
    }

    /**
     * Registers the auto-update alarm and works out the next run from the stored time and
     * interval. arg1 means user-initiated: it may prompt for the exact-alarm grant and post a
     * confirmation with the next run time. In refresh mode it only shows the refresh layout.
     */
    public final void scheduleAutoUpdate(final boolean arg1) {
        if (isRefreshMode) { pendingAutoUpdateSchedule = false; showRefreshMode(); return; }
        final Context context = this.getContext();
        if (context == null) {
            return;
        }
        try {
            final SharedPreferences sharedPreferences = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
            final int int1 = sharedPreferences.getInt("auto_update_hour", 4);
            final int int2 = sharedPreferences.getInt("auto_update_minute", 0);
            updateTimeLabel(int1, int2);
            if (arg1) {
                this.ensureExactAlarmPermission(context, true);
            }
            UpdateService.scheduleAutoUpdate(context);
            final int intervalHours = loadUpdateIntervalHours(sharedPreferences);
            final Calendar instance = Calendar.getInstance();
            final Calendar instance2 = Calendar.getInstance();
            instance2.set(Calendar.HOUR_OF_DAY, int1);
            instance2.set(Calendar.MINUTE, int2);
            instance2.set(Calendar.SECOND, 0);
            instance2.set(Calendar.MILLISECOND, 0);
            final long timeInMillis = instance.getTimeInMillis();
            final long timeInMillis2 = instance2.getTimeInMillis();
            final long millis = TimeUnit.HOURS.toMillis((long) intervalHours);
            long n;
            // Before today's slot, the next run is today's slot. For example, at 03:00 with the
            // time set to 04:00, the next run is 04:00 today.
            if (timeInMillis < timeInMillis2) {
                n = timeInMillis2;
            } else {
                // Next slot after now, stepping by the configured interval
                n = timeInMillis2 + ((timeInMillis - timeInMillis2) / millis + 1L) * millis;
            }
            final String dateTimeFromMillis = AppUtils.formatDateTimeFromMillis(context, n, 2);
            // The confirmation needs a user action, an attached fragment, a finished first bind
            // and a pending request. It is posted 300 ms later on the main thread. In every other
            // case the pending request is simply cleared.
            if (arg1 && this.getActivity() != null && this.isAdded() && !this.firstBind && this.pendingAutoUpdateSchedule) {
                final UiTaskRunnable task = new UiTaskRunnable(this, dateTimeFromMillis, 17);
                new Handler(Looper.getMainLooper()).postDelayed((Runnable) task, 300L);
            } else {
                this.pendingAutoUpdateSchedule = false;
            }
        } catch (final Exception ex) {
            this.pendingAutoUpdateSchedule = false;
        }
    }

    /**
     * Sets a label and also stores it as the tag, which later bindCheckBox calls take as the label
     * to restore.
     */
    public final void setCheckBoxLabel(final CheckBox checkBox, final int n) {
        if (checkBox == null || !this.isAdded()) {
            return;
        }
        final CharSequence text = this.getText(n);
        checkBox.setTag(text);
        checkBox.setText(text);
    }

    /**
     * Gets the UpdateViewModel from the activity's ViewModelStore with the same default key
     * ViewModelProvider uses for a class. The fragment therefore shares the instance with other
     * users of that store, and it survives the fragment being recreated. A class without a
     * qualified name is rejected the way ViewModelProvider rejects it.
     */
    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        final ViewModelProvider.AndroidViewModelFactory factory = new ViewModelProvider.AndroidViewModelFactory(this.requireActivity().getApplication());
        final FragmentActivity activity = this.requireActivity();
        final ViewModelStore viewModelStore = activity.getViewModelStore();
        final CreationExtras creationExtras = activity.getDefaultViewModelCreationExtras();
        final ViewModelProvider provider = new ViewModelProvider(viewModelStore, factory, creationExtras);
        final KClass kotlinClass = JvmClassMappingKt.getKotlinClass(UpdateViewModel.class);
        final String qualifiedName = kotlinClass.getQualifiedName();
        if (qualifiedName != null) {
            this.updateViewModel = provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), UpdateViewModel.class);
            return;
        }
        ThrowHelper.throwIllegalArgument("Local and anonymous classes can not be ViewModels");
    }

    /**
     * Inflates the settings layout, looks up every view, attaches click, switch and key listeners,
     * folds the three sections, and wraps the root in a SettingsSectionsPanel. The panel's view,
     * not the inflated root, is what the fragment shows. rootView is kept for lookups and focus
     * routing.
     */
    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        this.rootView = layoutInflater.inflate(R.layout.fragment_playlist_settings, viewGroup, false);
        this.database = AppDatabase.getDatabase(this.requireContext().getApplicationContext());
        if (this.executor == null || this.executor.isShutdown()) {
            this.executor = Executors.newSingleThreadExecutor();
        }
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.connectionHeader = this.rootView.findViewById(R.id.headerConnection);
        this.updateHeader = this.rootView.findViewById(R.id.headerUpdate);
        this.optionsHeader = this.rootView.findViewById(R.id.headerOptions);
        this.connectionContent = this.rootView.findViewById(R.id.contentConnection);
        this.updateContent = this.rootView.findViewById(R.id.contentUpdate);
        this.optionsContent = this.rootView.findViewById(R.id.contentOptions);
        this.connectionArrow = this.rootView.findViewById(R.id.arrowConnection);
        this.updateArrow = this.rootView.findViewById(R.id.arrowUpdate);
        this.optionsArrow = this.rootView.findViewById(R.id.arrowOptions);
        final EditText editText = rootView.findViewById(R.id.etServerUrl);
        this.updateButton = (Button) rootView.findViewById(R.id.btnUpdateContent);
        this.stopButton = (Button) rootView.findViewById(R.id.btnStopUpdate);
        // Hidden from the start, so the idle layout is shown until a running state arrives.
        if (this.stopButton != null) this.stopButton.setVisibility(View.GONE);
        this.filmsCheck = rootView.findViewById(R.id.cbAutoUpdateFilms);
        this.seriesCheck = rootView.findViewById(R.id.cbAutoUpdateSeries);
        this.channelsCheck = rootView.findViewById(R.id.cbAutoUpdateChannels);
        this.epgCheck = rootView.findViewById(R.id.cbAutoUpdateEPG);
        styleCheckBox(this.filmsCheck);
        styleCheckBox(this.seriesCheck);
        styleCheckBox(this.channelsCheck);
        styleCheckBox(this.epgCheck);
        this.contentTypesLabel = rootView.findViewById(R.id.tvUpdateContentTypesLabel);
        this.checkboxGrid = this.rootView.findViewById(R.id.layoutUpdateCheckboxGrid);
        this.leftColumn = this.rootView.findViewById(R.id.layoutUpdateCheckboxColumnLeft);
        this.rightColumn = this.rootView.findViewById(R.id.layoutUpdateCheckboxColumnRight);
        this.manualUpdateRow = this.rootView.findViewById(R.id.layoutManualUpdatePlaylist);
        this.manualReportButton = this.rootView.findViewById(R.id.btnManualUpdateReport);
        this.startupSwitch = rootView.findViewById(R.id.switchUpdateOnStartup);
        this.keepFavoritesSwitch = rootView.findViewById(R.id.switchKeepFavorites);
        // Run as soon as the switch is found, so keep-favorites is forced on before any listener
        // is attached.
        this.ensureKeepFavorites();
        this.updateProgressBar = rootView.findViewById(R.id.progressUpdate);
        this.updateStatusText = rootView.findViewById(R.id.tvUpdateStatus);
        this.autoUpdateTimeRow = this.rootView.findViewById(R.id.layoutAutoUpdateTime);
        this.autoUpdateIntervalRow = this.rootView.findViewById(R.id.layoutAutoUpdateInterval);
        this.standbySettingsRow = this.rootView.findViewById(R.id.layoutAutoUpdateStandbySettings);
        this.standbyStatusText = rootView.findViewById(R.id.tvAutoUpdateStandbyStatus);
        this.epgRetentionRow = this.rootView.findViewById(R.id.layoutEpgPastRetention);
        this.multiSettingsRow = this.rootView.findViewById(R.id.layoutAutoUpdateMultiSettings);
        this.progressContainer = rootView.findViewById(R.id.layoutContentProgress);
        this.filmsProgressRow = this.rootView.findViewById(R.id.rowProgressFilms);
        this.filmsProgressValue = rootView.findViewById(R.id.tvFilmsProgressValue);
        this.filmsDoneIcon = rootView.findViewById(R.id.ivFilmsDone);
        this.seriesProgressRow = this.rootView.findViewById(R.id.rowProgressSeries);
        this.seriesProgressValue = rootView.findViewById(R.id.tvSeriesProgressValue);
        this.seriesDoneIcon = rootView.findViewById(R.id.ivSeriesDone);
        this.channelsProgressRow = this.rootView.findViewById(R.id.rowProgressChannels);
        this.channelsProgressValue = rootView.findViewById(R.id.tvChannelsProgressValue);
        this.channelsDoneIcon = rootView.findViewById(R.id.ivChannelsDone);
        this.activeOnlySwitch = rootView.findViewById(R.id.switchAutoUpdateActiveOnly);
        this.multiSwitch = rootView.findViewById(R.id.switchAutoUpdateMulti);
        this.hideNewGroupsSwitch = rootView.findViewById(R.id.switchHideNewGroupsOnUpdate);
        this.autoUpdateTimeText = rootView.findViewById(R.id.tvAutoUpdateTime);
        this.autoUpdateIntervalText = rootView.findViewById(R.id.tvAutoUpdateInterval);
        this.epgRetentionText = rootView.findViewById(R.id.tvEpgPastRetentionValue);
        this.managePlaylistsButton = this.rootView.findViewById(R.id.btnManagePlaylists);
        this.manageUsersButton = this.rootView.findViewById(R.id.btnManageUsers);
        this.manageContentButton = this.rootView.findViewById(R.id.btnManageContent);
        this.requireContext().getSharedPreferences("IdPrefs", Context.MODE_PRIVATE);
        // Each click listener gets this fragment and a kind number for its action. The update
        // button is bound without a null check, so the layout must contain it.
        this.updateButton.setOnClickListener(new PlaylistSettingsClickListener(this, 0));
        if (managePlaylistsButton != null) {
            managePlaylistsButton.setOnClickListener(new PlaylistSettingsClickListener(this, 1));
        }
        if (manageUsersButton != null) {
            manageUsersButton.setOnClickListener(new PlaylistSettingsClickListener(this, 2));
        }
        if (manageContentButton != null) {
            manageContentButton.setOnClickListener(new PlaylistSettingsClickListener(this, 3));
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(new PlaylistSettingsClickListener(this, 4));
        }
        if (this.rootView.findViewById(R.id.layoutAutoUpdateTime) != null && this.autoUpdateTimeText != null) {
            if (this.autoUpdateTimeRow != null) {
                this.autoUpdateTimeRow.setOnClickListener(new PlaylistSettingsClickListener(this, 6));
            }
        }
        if (this.autoUpdateIntervalRow != null && this.autoUpdateIntervalText != null) {
            this.autoUpdateIntervalRow.setOnClickListener(new PlaylistSettingsClickListener(this, 7));
        }
        if (this.standbySettingsRow != null && this.standbyStatusText != null) {
            this.standbySettingsRow.setOnClickListener(new PlaylistSettingsClickListener(this, 9));
            updateStandbyStatus();
        }
        if (this.epgRetentionRow != null && this.epgRetentionText != null) {
            this.epgRetentionRow.setOnClickListener(new PlaylistSettingsClickListener(this, 8));
        }
        if (this.multiSettingsRow != null) {
            this.multiSettingsRow.setOnClickListener(new PlaylistSettingsClickListener(this, 5));
        }
        if (this.activeOnlySwitch != null) {
            this.activeOnlySwitch.setOnCheckedChangeListener(new PlaylistSettingsSwitchListener(this, 1));
        }
        if (this.multiSwitch != null) {
            this.multiSwitch.setOnCheckedChangeListener(new PlaylistSettingsSwitchListener(this, 2));
        }
        if (this.startupSwitch != null) {
            this.startupSwitch.setOnCheckedChangeListener(new PlaylistSettingsSwitchListener(this, 3));
        }
        if (this.hideNewGroupsSwitch != null) {
            this.hideNewGroupsSwitch.setOnCheckedChangeListener(new PlaylistSettingsSwitchListener(this, 4));
        }
        // One listener instance serves all four content checkboxes.
        final PlaylistSettingsSwitchListener onCheckedChangeListener =
                new PlaylistSettingsSwitchListener(this, 0);
        if (filmsCheck != null) {
            filmsCheck.setOnCheckedChangeListener(onCheckedChangeListener);
        }
        if (this.seriesCheck != null) {
            this.seriesCheck.setOnCheckedChangeListener(onCheckedChangeListener);
        }
        if (this.channelsCheck != null) {
            this.channelsCheck.setOnCheckedChangeListener(onCheckedChangeListener);
        }
        if (this.epgCheck != null) {
            this.epgCheck.setOnCheckedChangeListener(onCheckedChangeListener);
        }
        // Each section starts collapsed. The last argument is the view that takes focus when that
        // section opens.
        this.setupCollapsibleSection(this.connectionHeader, this.connectionContent, this.connectionArrow, this.manageUsersButton);
        this.setupCollapsibleSection(this.updateHeader, this.updateContent, this.updateArrow, this.manualUpdateRow);
        this.setupCollapsibleSection(this.optionsHeader, this.optionsContent, this.optionsArrow, this.activeOnlySwitch);
        // Normally set already by onCreate. This fetches the same activity-scoped instance if it
        // is missing.
        if (this.updateViewModel == null) {
            final ViewModelProvider.AndroidViewModelFactory factory = new ViewModelProvider.AndroidViewModelFactory(this.requireActivity().getApplication());
            final FragmentActivity activity = this.requireActivity();
            final ViewModelStore viewModelStore = activity.getViewModelStore();
            final CreationExtras creationExtras = activity.getDefaultViewModelCreationExtras();
            final ViewModelProvider provider = new ViewModelProvider(viewModelStore, factory, creationExtras);
            final KClass kotlinClass = JvmClassMappingKt.getKotlinClass(UpdateViewModel.class);
            final String qualifiedName = kotlinClass.getQualifiedName();
            if (qualifiedName == null) {
                ThrowHelper.throwIllegalArgument("Local and anonymous classes can not be ViewModels");
                return null;
            }
            this.updateViewModel = provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), UpdateViewModel.class);
        }
        Objects.toString(this.updateViewModel);
        // The three sections are registered in screen order under their header and content ids.
        // Only the update and options headers get extra callbacks.
        this.navigationController = new SettingsSectionsPanel(this, this.rootView, this.getText(R.string.menu_configuration));
        this.navigationController.addSectionFromViews(R.string.ui_gestion_des_acces_et_contenus, R.drawable.ic_connection, R.id.headerConnection, R.id.contentConnection);
        this.navigationController.addSectionFromViews(R.string.ui_mise_a_jour, R.drawable.ic_sync, R.id.headerUpdate, R.id.contentUpdate);
        this.navigationController.addSectionFromViews(R.string.ui_options, R.drawable.ic_settings, R.id.headerOptions, R.id.contentOptions);
        this.navigationController.setSectionCallbacks(R.id.headerUpdate, new PlaylistSettingsTask(this, 0), null);
        this.navigationController.setSectionCallbacks(R.id.headerOptions, null, new PlaylistSettingsTask(this, 1));
        return this.navigationController.getPanelView();
    }

    /**
     * Tears down dialogs and background resources. While an update is still running, the stored
     * db_in_use_by_ui flag is cleared but the executor and database reference are kept. Otherwise
     * the executor is shut down and the database reference dropped. Receiver unregistering ignores
     * a receiver that is not registered.
     */
    @Override
    public final void onDestroy() {
        this.dismissProgressDialog();
        this.dismissReadinessDialog();
        boolean running = false;
        if (this.updateViewModel != null && this.updateViewModel.getStateFlow() != null && this.updateViewModel.getStateFlow().getValue() != null) {
            running = this.updateViewModel.getStateFlow().getValue().isRunning();
        }
        if (running) {
            try {
                final SharedPreferences.Editor edit = this.requireContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit();
                edit.putBoolean("db_in_use_by_ui", false);
                edit.apply();
            } catch (final Exception ex) {}
        }
        if (this.executor != null && !running) {
            try {
                this.executor.shutdown();
            } catch (final Exception ex2) {}
        }
        try {
            if (this.getContext() != null) {
                this.getContext().unregisterReceiver(this.storageReceiver);
            }
        } catch (final IllegalArgumentException ex3) {
        } catch (final Exception obj) {}
        if (!running && this.database != null) {
            this.database = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        // Detaches the presenter: marks it detached, closes its dialog and removes its click
        // listeners so no click reaches the fragment after its view is gone.
        final PlaylistSettingsPresenter presenter = this.jaldaVik;
        if (presenter != null) {
            presenter.detached = true;
            final AlertDialog popup = presenter.dialog;
            if (popup != null) {
                popup.dismiss();
            }
            presenter.dialog = null;
            presenter.manualUpdateLayout.setOnClickListener(null);
            presenter.reportButton.setOnClickListener(null);
            this.jaldaVik = null;
        }
        // Bumping the token stops any pending focus retry at its first check.
        this.focusRequestToken++;
        this.restoreFocusToUpdate = false;
        this.restoreFocusToStop   = false;
        if (this.navigationController != null) {
            this.navigationController.release();
            this.navigationController = null;
        }
        this.playlistCache      = Collections.emptyList();
        // The generation bump and the reset loading flag let the next loadPlaylists start a fresh
        // load. Callbacks queued for the old view are dropped.
        this.loadGeneration++;
        this.loadingPlaylists   = false;
        this.pendingCallbacks.clear();

        // With rootView null, updateControlsState and requestFocusWithRetry return early for the
        // rest of the fragment's life.
        rootView              = null;
        super.onDestroyView();
    }

    @Override
    public final void onPause() {
        super.onPause();
        try {
            this.requireContext().unregisterReceiver(this.storageReceiver);
        } catch (final IllegalArgumentException ex) {}
    }

    /**
     * Resyncs the screen when it becomes visible. Preferences are reloaded unless onViewCreated
     * just did so. The current update status and progress are pushed to the UI thread, readiness
     * is rechecked after a settings round trip, the exact-alarm grant is requested if auto-update
     * is on, and finally the view model is asked to refresh.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (this.skipNextResume) {
            this.skipNextResume = false;
        } else {
            this.loadPreferences();
        }
        try {
            String s = "";
            boolean b = false;
            int intValue = 0;
            UpdateStage updateStage = UpdateStage.IDLE;
            if (updateViewModel != null && updateViewModel.getStateFlow() != null && updateViewModel.getStateFlow().getValue() != null) {
                final UpdateState updateState = updateViewModel.getStateFlow().getValue();
                b = updateState.isRunning();
                s = updateState.getStatus();
                intValue = updateState.getProgress();
                updateStage = updateState.getCurrentStep();
            }
            final Context context = this.getContext();
            // The stored running flag can mark the update as running even when the view model says
            // otherwise.
            if (context != null && StringUtils.isUpdateRunning(context)) {
                b = true;
            }
            if (TextUtils.isEmpty(s)) {
                s = this.getLastUpdateStatus(b);
            }
            // A running update without positive progress takes the stored value, clamped to the
            // range 0 to 100.
            if (b && intValue <= 0) {
                final Context context1 = this.getContext();
                intValue = context1 == null ? 0
                        : Math.max(0, Math.min(100, context1.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getInt("last_update_progress", 0)));
            }
            if (s != null && this.getActivity() != null) {
                this.getActivity().runOnUiThread(new ActionRunnable(this, s, b, updateStage, intValue));
            }
        } catch (final Exception obj) {}
        this.updateControlsState();
        // Without a pending settings refresh, any outstanding alarm prompt is reset and the
        // buttons are only restyled.
        if (!this.pendingSettingsRefresh) {
            if (this.exactAlarmPending) {
                this.exactAlarmPending = false;
                this.exactAlarmShown = false;
            }
            this.updateReadinessButtons();
        } else {
            this.pendingSettingsRefresh = false;
            final Context context2 = this.getContext();
            // The alarm is rescheduled only when exact alarms are allowed now. If they are still
            // missing, the readiness dialog is shown again just below.
            if (context2 != null && this.isAutoUpdateEnabled() && UpdateService.canScheduleExactAlarms(context2)) {
                UpdateService.scheduleAutoUpdate(context2);
            }
            this.updateReadinessButtons();
            if (this.exactAlarmPending && this.isAutoUpdateEnabled()) {
                final Context context = this.getContext();
                this.exactAlarmPending = false;
                this.exactAlarmShown = false;
                if (context != null && Build.VERSION.SDK_INT >= 31 && !UpdateService.canScheduleExactAlarms(context)) {
                    this.showReadinessDialog();
                }
            }
        }
        final Context context2 = this.getContext();
        // A non-forced request, so the five-minute hold-off in ensureExactAlarmPermission limits
        // repeat prompts while the screen keeps resuming.
        if (context2 != null && this.isAutoUpdateEnabled() && !this.exactAlarmPending) {
            this.ensureExactAlarmPermission(context2, false);
        }
        updateStandbyStatus();
        this.updateViewModel.refresh();
    }

    /**
     * Builds the presenter, restores the switches and schedule from preferences, subscribes the
     * presenter and fragment to their LiveData for the view's lifetime, and starts the playlist
     * load. Setting skipNextResume at the end keeps the following onResume from loading
     * preferences again.
     */
    @Override
    public final void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.jaldaVik = new PlaylistSettingsPresenter(
                this,
                this.rootView,
                new FlagSupplier(this, 4),
                new PlaylistSettingsTask(this, 2)
        );
        final SessionManager instance = SessionManager.getInstance(this.requireContext());
        instance.mappedPlaylistId.observe(this.getViewLifecycleOwner(), new BindingObserver(this, instance, 1));
        final SharedPreferences sharedPreferences = this.requireContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        this.ensureKeepFavorites();
        boolean boolean1 = sharedPreferences.getBoolean("auto_update_active_only", false);
        final boolean boolean2 = sharedPreferences.getBoolean("auto_update_multi", true);
        if (boolean2) {
            // multi overrides active
            boolean1 = false;
        }
        final boolean boolean3 = sharedPreferences.getBoolean("update_on_startup", false);
        if (this.activeOnlySwitch != null || this.multiSwitch != null) {
            this.suppressListeners = true;
            if (this.activeOnlySwitch != null) {
                this.activeOnlySwitch.setChecked(boolean1);
            }
            if (this.multiSwitch != null) {
                this.multiSwitch.setChecked(boolean2);
            }
            this.suppressListeners = false;
        }
        if (this.startupSwitch != null) {
            this.startupSwitch.setChecked(boolean3);
        }
        final Context context = this.getContext();
        if (context != null && this.hideNewGroupsSwitch != null) {
            final Context context2 = this.getContext();
            long activeUserId;
            if (context2 == null) {
                activeUserId = -1L;
            } else {
                activeUserId = SessionManager.getInstance(context2).getActiveUserId();
            }
            this.hideNewGroupsSwitch.setChecked(PlaylistUtils.shouldHideNewGroups(context, activeUserId));
        }
        this.saveAutoUpdateSettings(boolean1, boolean2);
        // With active-only auto-update on, the alarm is registered as the screen opens. The false
        // argument means no permission prompt and no confirmation.
        if (boolean1 && !this.isRefreshMode) {
            this.scheduleAutoUpdate(false);
        }
        this.loadPlaylists(null);
        this.updateTimeLabel(sharedPreferences.getInt("auto_update_hour", 4), sharedPreferences.getInt("auto_update_minute", 0));
        this.updateIntervalLabel(loadUpdateIntervalHours(sharedPreferences));
        this.applyContentSelections();
        // Runs the full preference load after the switches and labels above, so the checkboxes,
        // playlists and EPG retention are filled in too.
        this.loadPreferences();
        final PlaylistSettingsPresenter presenter = this.jaldaVik;
        // The presenter's click listeners and observers are attached only here. onDestroyView
        // removes the listeners, and the observers end with the view lifecycle.
        presenter.manualUpdateLayout.setOnClickListener(new ClickHandler(presenter, 0));
        presenter.reportButton.setOnClickListener(new ClickHandler(presenter, 1));
        final JaldaVikViewModel switcherViewModel = presenter.viewModel;
        final LiveData playlistsData = switcherViewModel.playlistLiveData;
        final Fragment fragment = presenter.fragment;
        playlistsData.observe(fragment.getViewLifecycleOwner(), new LiveDataObserver(presenter, 0));
        switcherViewModel.switchingLiveData.observe(fragment.getViewLifecycleOwner(), new LiveDataObserver(presenter, 1));
        switcherViewModel.statusLiveData.observe(fragment.getViewLifecycleOwner(), new LiveDataObserver(presenter, 2));
        presenter.playlistStore.mappedPlaylistId.observe(fragment.getViewLifecycleOwner(), new LiveDataObserver(presenter, 3));
        // From here on, scheduleAutoUpdate may post its confirmation.
        this.firstBind = false;
        // Cleared so the first state delivered to this view is drawn, even if it equals one drawn
        // on the previous view.
        this.lastState = null;
        this.updateViewModel.status.observe(
                this.getViewLifecycleOwner(),
                new PlaylistSettingsObserver(this, 1));
        if (this.updateViewModel != null) {
            this.updateViewModel.message.observe(
                    this.getViewLifecycleOwner(),
                    new PlaylistSettingsObserver(this, 0));
        }
        // Unlike the earlier load, this one has a callback. If the earlier load is still running,
        // the callback waits in the queue for its result.
        this.loadPlaylists(new PlaylistsLoadedHandler(this, 0));
        if (this.navigationController != null) {
            this.navigationController.refreshSelection();
        }
        this.skipNextResume = true;
    }

    /**
     * Starts a section collapsed, with its content gone and its arrow unrotated. Header clicks go
     * to a dispatcher that gets the content, arrow and focus target. Header keys go to a
     * KeyHandler.
     */
    public final void setupCollapsibleSection(final ViewGroup viewGroup, final ViewGroup viewGroup2, final ImageView imageView, final View focusTarget) {
        viewGroup2.setVisibility(View.GONE);
        imageView.setRotation(0.0f);
        viewGroup.setOnClickListener(new ViewClickDispatcher(8, this, viewGroup2, imageView, focusTarget));
        viewGroup.setOnKeyListener(new KeyHandler(viewGroup, 5));
    }

    /**
     * Shows or refreshes a dialog with one row per permission the device may need: exact alarms
     * from API 31, and low-power standby from API 33. Each row has a button that opens the
     * matching system setting. When the dialog is already open, only its buttons are updated.
     */
    public final void showReadinessDialog() {
        final Context context = getContext();
        if (context == null || !isAdded()) return;
        // The combined test only returns below API 31, where neither permission exists.
        if (Build.VERSION.SDK_INT < 31 && Build.VERSION.SDK_INT < 33) return;
        if (readinessDialog != null && readinessDialog.isShowing()) {
            updateReadinessButtons();
            return;
        }
        final LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setId(R.id.dialogSurface);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        final int dimensionPixelSize = context.getResources().getDimensionPixelSize(R.dimen.player_dialog_content_padding);
        linearLayout.setPadding(dimensionPixelSize, dimensionPixelSize, dimensionPixelSize, dimensionPixelSize);
        final TextView textView = new TextView(context);
        textView.setText((CharSequence) this.getString(R.string.auto_update_readiness_dialog_message));
        textView.setTextColor(resolveThemeColor(android.R.attr.textColorPrimary, context));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
        textView.setLineSpacing(0.0f, 1.08f);
        linearLayout.addView((View) textView, (ViewGroup.LayoutParams) new LinearLayout.LayoutParams(-1, -2));
        if (Build.VERSION.SDK_INT >= 31) {
            this.exactAlarmButton = this.createReadinessRow(context, linearLayout,
                    this.getString(R.string.auto_update_readiness_exact_alarm_title),
                    this.getString(R.string.auto_update_readiness_exact_alarm_summary),
                    new SettingsIntentClickListener(this, context, 0));
        } else {
            this.exactAlarmButton = null;
        }
        if (Build.VERSION.SDK_INT >= 33) {
            this.standbyButton = this.createReadinessRow(context, linearLayout,
                    this.getString(R.string.auto_update_readiness_standby_title),
                    this.getString(R.string.auto_update_readiness_standby_summary),
                    new SettingsIntentClickListener(this, context, 1));
        } else {
            this.standbyButton = null;
        }
        // Both buttons have null listeners, so either one just dismisses the dialog. The dismiss
        // listener gets the dialog itself.
        final AlertDialog.Builder setView = new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                .setTitle((CharSequence) this.getString(R.string.auto_update_readiness_dialog_title))
                .setView((View) linearLayout)
                .setPositiveButton((CharSequence) this.getString(R.string.btn_ok), null)
                .setNegativeButton((CharSequence) this.getString(R.string.btn_fermer), null);
        final AlertDialog dialog = setView.create();
        DialogUtils.prepareDialog(dialog, null);
        DialogUtils.setDismissCallback(dialog, new PlaylistDialogDismissListener(this, dialog, 0));
        // The field is set before show, and updateReadinessButtons runs after it, because
        // AlertDialog.getButton returns null until the dialog has been shown.
        readinessDialog = dialog;
        dialog.show();
        updateReadinessButtons();
    }

    /**
     * Prompts for the exact-alarm grant on API 31 and above when it is missing. b=true always
     * shows the dialog. b=false shows it at most once per five minutes. For example, a prompt at
     * t=0 blocks unforced prompts until t=300000 ms.
     */
    public final void ensureExactAlarmPermission(final Context context, final boolean b) {
        if (Build.VERSION.SDK_INT < 31 || UpdateService.canScheduleExactAlarms(context)) {
            return;
        }
        if (!b) {
            // Do not prompt again within five minutes unless explicitly requested
            final long elapsedRealtime = SystemClock.elapsedRealtime();
            if (this.exactAlarmCheckDone && elapsedRealtime - this.lastExactAlarmCheck < 300000L) {
                return;
            }
            this.exactAlarmCheckDone = true;
            this.lastExactAlarmCheck = elapsedRealtime;
        }
        this.showReadinessDialog();
    }

    /**
     * Adds one readiness row to the dialog: a bold title and a smaller summary in a column that
     * takes all spare width, plus an open button at least 132dp wide. The button is returned so
     * the caller can restyle it as the grant changes.
     */
    public final Button createReadinessRow(final Context context, final LinearLayout linearLayout, final String s, final String s2, final View.OnClickListener onClickListener) {
        final LinearLayout linearLayout2 = new LinearLayout(context);
        linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout2.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout2.setPadding(0, this.toPixels(14), 0, 0);
        final LinearLayout linearLayout3 = new LinearLayout(context);
        linearLayout3.setOrientation(LinearLayout.VERTICAL);
        linearLayout3.setGravity(Gravity.CENTER_VERTICAL);
        final TextView textView = new TextView(context);
        textView.setText((CharSequence) s);
        textView.setTextColor(resolveThemeColor(android.R.attr.textColorPrimary, context));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        final TextView textView2 = new TextView(context);
        textView2.setText((CharSequence) s2);
        textView2.setTextColor(resolveThemeColor(android.R.attr.textColorSecondary, context));
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        textView2.setLineSpacing(0.0f, 1.05f);
        textView2.setPadding(0, this.toPixels(3), this.toPixels(10), 0);
        linearLayout3.addView((View) textView, (ViewGroup.LayoutParams) new LinearLayout.LayoutParams(-1, -2));
        linearLayout3.addView((View) textView2, (ViewGroup.LayoutParams) new LinearLayout.LayoutParams(-1, -2));
        final Button button = new Button(context);
        button.setText((CharSequence) this.getString(R.string.auto_update_readiness_action_open));
        button.setAllCaps(false);
        button.setMinWidth(this.toPixels(132));
        button.setOnClickListener(onClickListener);
        linearLayout2.addView((View) linearLayout3, (ViewGroup.LayoutParams) new LinearLayout.LayoutParams(0, -2, 1.0f));
        linearLayout2.addView((View) button, (ViewGroup.LayoutParams) new LinearLayout.LayoutParams(-2, -2));
        linearLayout.addView((View) linearLayout2, (ViewGroup.LayoutParams) new LinearLayout.LayoutParams(-1, -2));
        return button;
    }

    /**
     * Shows a one-button error dialog. A null message falls back to the title text. Nothing is
     * shown once the fragment is detached.
     */
    public final void showErrorDialog(final String s) {
        if (!this.isAdded()) {
            return;
        }
        final String message = (s == null) ? this.getString(R.string.dialog_erreur) : s;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.requireContext(), R.style.AlertDialogTheme)
                .setTitle((CharSequence) this.getString(R.string.dialog_erreur))
                .setMessage((CharSequence) message)
                .setPositiveButton((CharSequence) this.getString(R.string.btn_ok), null);
        final AlertDialog dialog = builder.create();
        DialogUtils.prepareDialog(dialog, null);
        dialog.show();
    }

    /**
     * Saves a new interval, clamped like loadUpdateIntervalHours: 0 becomes 24 and 500 becomes
     * 168. If auto-update is on, the alarm is rescheduled and the exact-alarm prompt is forced.
     */
    public final void setUpdateIntervalHours(final int n) {
        final Context context = this.getContext();
        if (context == null) {
            return;
        }
        final int n2 = (n <= 0) ? 24 : Math.min(168, Math.max(1, n));
        context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putInt("auto_update_interval_hours", n2).apply();
        this.updateIntervalLabel(n2);
        if (this.isAutoUpdateEnabled()) {
            UpdateService.scheduleAutoUpdate(context);
            this.ensureExactAlarmPermission(context, true);
        }
    }

    /**
     * Builds a time dialog from NumberPickers in the device's 12- or 24-hour format. The hour and
     * minute are clamped first, so 25:70 opens as 23:59. An AM/PM wheel appears only in 12-hour
     * mode. positiveListener goes to the OK handler along with the pickers.
     */
    public final void showTimePickerDialog(final Context context, int hour, int minute, final CallbackDispatcher positiveListener) {
        final ContextThemeWrapper dialogContext = DialogUtils.createThemedDialog(0, context);
        final boolean is24Hour = AppUtils.is24HourTimeFormat(context);
        hour = Math.max(0, Math.min(23, hour));
        minute = Math.max(0, Math.min(59, minute));
        final LinearLayout root = new LinearLayout(dialogContext);
        root.setId(R.id.dialogSurface);
        root.setOrientation(LinearLayout.VERTICAL);
        final int d = dialogContext.getResources().getDimensionPixelSize(R.dimen.player_dialog_content_padding);
        root.setPadding(dpToPx(18.0f, dialogContext), d, dpToPx(18.0f, dialogContext), d);
        final TextView title = new TextView(dialogContext);
        title.setText((CharSequence) this.getString(R.string.ui_heure_de_mise_a_jour));
        title.setTextColor(ThemeHelper.resolveColorResource(R.color.Settings_text_primary, dialogContext));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
        root.addView((View) title, (ViewGroup.LayoutParams) new LinearLayout.LayoutParams(-1, -2));

        final LinearLayout timeRow = new LinearLayout(dialogContext);
        timeRow.setOrientation(LinearLayout.HORIZONTAL);
        timeRow.setGravity(Gravity.CENTER);
        timeRow.setBackgroundResource(R.drawable.dialog_section_background);
        timeRow.setPadding(dpToPx(14.0f, dialogContext), dpToPx(12.0f, dialogContext), dpToPx(14.0f, dialogContext), dpToPx(12.0f, dialogContext));
        final LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
        rowParams.topMargin = dpToPx(14.0f, dialogContext);
        root.addView((View) timeRow, (ViewGroup.LayoutParams) rowParams);

        // In 12-hour mode the wheel runs from 1 to 12: hour 0 opens as 12, 13 as 1, and 12 stays
        // 12.
        final NumberPicker hourPicker = createNumberPicker(dialogContext, is24Hour ? 0 : 1, is24Hour ? 23 : 12,
                is24Hour ? hour : (hour % 12 == 0 ? 12 : hour % 12));
        timeRow.addView((View) hourPicker);
        final TextView colon = new TextView(dialogContext);
        colon.setText((CharSequence) ":");
        colon.setGravity(Gravity.CENTER);
        colon.setTextColor(ThemeHelper.resolveColorResource(R.color.Settings_text_primary, dialogContext));
        colon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30.0f);
        colon.setTypeface(colon.getTypeface(), Typeface.BOLD);
        timeRow.addView((View) colon, (ViewGroup.LayoutParams) new LinearLayout.LayoutParams(dpToPx(34.0f, dialogContext), -1));
        final NumberPicker minutePicker = createNumberPicker(dialogContext, 0, 59, minute);
        timeRow.addView((View) minutePicker);

        NumberPicker amPmPicker = null;
        if (!is24Hour) {
            // Fall back to US markers when the locale has none
            final String[] amPm = DateFormatSymbols.getInstance(Locale.getDefault()).getAmPmStrings();
            final String[] values = (amPm != null && amPm.length >= 2 && !TextUtils.isEmpty(amPm[0]) && !TextUtils.isEmpty(amPm[1]))
                    ? new String[] { amPm[0], amPm[1] }
                    : new String[] {
                    DateFormatSymbols.getInstance(Locale.US).getAmPmStrings()[0],
                    DateFormatSymbols.getInstance(Locale.US).getAmPmStrings()[1]
            };
            // Index 1 is the second AM/PM marker, chosen for hours 12 to 23. Without wrapping, the
            // two-item wheel stops at either end.
            final int initialAmPm = hour >= 12 ? 1 : 0;
            amPmPicker = new NumberPicker(dialogContext);
            amPmPicker.setMinValue(0);
            amPmPicker.setMaxValue(values.length - 1);
            amPmPicker.setDisplayedValues(values);
            amPmPicker.setValue(Math.max(0, Math.min(values.length - 1, initialAmPm)));
            amPmPicker.setWrapSelectorWheel(false);
            stylePicker(dialogContext, amPmPicker);
            LinearLayout.LayoutParams amPmParams = new LinearLayout.LayoutParams(dpToPx(96.0f, dialogContext), dpToPx(150.0f, dialogContext));
            amPmParams.leftMargin = dpToPx(12.0f, dialogContext);
            timeRow.addView((View) amPmPicker, (ViewGroup.LayoutParams) amPmParams);
        }

        final LinearLayout actions = new LinearLayout(dialogContext);
        actions.setOrientation(LinearLayout.HORIZONTAL);
        actions.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        final LinearLayout.LayoutParams actionsParams = new LinearLayout.LayoutParams(-1, -2);
        actionsParams.topMargin = dpToPx(14.0f, dialogContext);
        root.addView((View) actions, (ViewGroup.LayoutParams) actionsParams);

        final Button cancel = new Button(dialogContext);
        cancel.setText((CharSequence) this.getString(R.string.btn_annuler));
        cancel.setId(View.generateViewId());
        cancel.setFocusable(true);
        cancel.setFocusableInTouchMode(true);
        DialogUtils.styleActionButton(cancel);
        actions.addView((View) cancel, (ViewGroup.LayoutParams) new LinearLayout.LayoutParams(-2, -2));
        final Button ok = new Button(dialogContext);
        ok.setText((CharSequence) this.getString(R.string.btn_ok));
        ok.setId(View.generateViewId());
        ok.setFocusable(true);
        ok.setFocusableInTouchMode(true);
        DialogUtils.styleActionButton(ok);
        final LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(-2, -2);
        okParams.leftMargin = dpToPx(10.0f, dialogContext);
        actions.addView((View) ok, (ViewGroup.LayoutParams) okParams);

        final AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext, R.style.AlertDialogTheme)
                .setView((View) root);
        // The button listeners are created before the dialog exists, so they get this one-slot
        // holder. It is filled before show, so a click always finds the dialog.
        final AlertDialog[] dialogHolder = new AlertDialog[1];
        final AlertDialog dialog = DialogUtils.buildAppDialog(builder, new DialogControlsWiringListener(this, hourPicker, minutePicker, amPmPicker, cancel, ok, 5));
        cancel.setOnClickListener(new DismissClickListener(dialogHolder, 1));
        ok.setOnClickListener(new TimePickerConfirmListener(this, hourPicker, is24Hour, amPmPicker, positiveListener, minutePicker, dialogHolder));
        dialogHolder[0] = dialog;
        dialog.show();
    }

    /**
     * Shows a one-button success dialog. A null message falls back to the title text. Nothing is
     * shown once the fragment is detached.
     */
    public final void showSuccessDialog(final String s) {
        if (!this.isAdded()) {
            return;
        }
        final String message = (s == null) ? this.getString(R.string.dialog_succes) : s;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.requireContext(), R.style.AlertDialogTheme)
                .setTitle((CharSequence) this.getString(R.string.dialog_succes))
                .setMessage((CharSequence) message)
                .setPositiveButton((CharSequence) this.getString(R.string.btn_ok), null);
        final AlertDialog dialog = builder.create();
        DialogUtils.prepareDialog(dialog, null);
        dialog.show();
    }

    /**
     * Hiding resets the bar to determinate at 0. When shown, progress of 0 or below gives an
     * indeterminate bar, and a positive value is shown as is.
     */
    public final void setProgressState(final int n, final boolean visibility) {
        if (this.updateProgressBar == null) {
            return;
        }
        if (!visibility) {
            this.updateProgressBar.setIndeterminate(false);
            this.updateProgressBar.setProgress(0);
            this.updateProgressBar.setVisibility(View.GONE);
            return;
        }
        final boolean indeterminate = n <= 0;
        this.updateProgressBar.setIndeterminate(indeterminate);
        if (!indeterminate) {
            this.updateProgressBar.setProgress(n);
        }
        this.updateProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the first intent that resolves to an activity and returns true. Intents that do not
     * resolve, or that throw, are skipped. It returns false when none can be started.
     */
    public final boolean startFirstResolvableIntent(final Context context, final Intent[] array) {
        for (final Intent intent : array) {
            try {
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    this.startActivity(intent);
                    return true;
                }
                intent.toString();
            } catch (final Exception value) {
                Objects.toString(intent);
            }
        }
        return false;
    }

    /**
     * Draws one view-model state. A state equal to the last one with the same running flag is
     * skipped. A change in the running flag switches between the running and idle layouts before
     * the bar, status line and per-type rows are updated.
     */
    public final void renderUpdateState(final UpdateState updateState) {
        final boolean running = updateState.isRunning();
        final String status = updateState.getStatus();
        final boolean sameRunState = running == this.updateActive;
        // Skip a state identical to the last one rendered
        if (this.lastState != null && updateState.equals(this.lastState) && sameRunState) {
            return;
        }
        // Stored before the layout switch, so a repeat of this state delivered during the switch
        // is skipped.
        this.lastState = updateState;
        final boolean wasActive = this.updateActive;
        if (running && !wasActive) {
            this.showUpdateInProgress();
        } else if (!running && wasActive) {
            this.showUpdateIdle();
        }
        this.setProgressState(updateState.getProgress(), running);
        // The running flag acts as force: while running, any non-empty status shows. After the
        // run, only a final status for the pending playlist does.
        this.setStatusText(status, running, updateState.getCurrentStep());
        this.updateProgressRows(updateState);
    }

    /**
     * Shows the interval as a plural string, clamped like the stored value so 0 shows as every 24
     * hours. The clamped number picks the plural form and fills the text.
     */
    public final void updateIntervalLabel(final int n) {
        if (this.autoUpdateIntervalText == null || this.getContext() == null) {
            return;
        }
        final int min = (n <= 0) ? 24 : Math.min(168, Math.max(1, n));
        final String quantityString = this.getResources().getQuantityString(R.plurals.ui_auto_update_interval_every, min, new Object[] { min });
        this.autoUpdateIntervalText.setText(quantityString);
    }

    public final void updateTimeLabel(final int n, final int n2) {
        if (this.autoUpdateTimeText == null) {
            return;
        }
        final Context context = this.getContext();
        if (context == null) {
            return;
        }
        // Uses today's date with the given hour and minute and zeroed seconds and milliseconds
        // (Calendar fields 11 to 14). AppUtils.formatTime renders it in the user's time format.
        final Calendar instance = Calendar.getInstance();
        instance.set(11, n);
        instance.set(12, n2);
        instance.set(13, 0);
        instance.set(14, 0);
        final String time = AppUtils.formatTime(context, instance.getTimeInMillis());
        this.autoUpdateTimeText.setText((CharSequence) time);
    }

    /**
     * Rebinds the checkboxes from the policy like applyContentSelections, but saves nothing and
     * leaves section visibility and focus order to the caller.
     */
    public final void refreshCheckBoxes() {
        final long activePlaylistId = this.getActivePlaylistId();
        final PlaylistContentPolicy playlistContentPolicy = new PlaylistContentPolicy(this.requireContext());
        final SyncPolicy allowed = playlistContentPolicy.readAllowed(activePlaylistId);
        final SyncPolicy effective = playlistContentPolicy.readEffective(activePlaylistId);
        this.suppressCheckListeners = true;
        bindCheckBox(filmsCheck, allowed.films, effective.films);
        bindCheckBox(seriesCheck, allowed.series, effective.series);
        bindCheckBox(channelsCheck, allowed.channels, effective.channels);
        bindCheckBox(epgCheck, allowed.epg, effective.epg);
        this.suppressCheckListeners = false;
    }

    /**
     * Shows the per-type progress rows while an update runs or the running layout is still up, and
     * only when films, series or channels is part of it. EPG has no row.
     */
    public final void updateProgressRows(final UpdateState updateState) {
        if (this.progressContainer == null || this.getContext() == null) {
            return;
        }
        final boolean b2 = isContentFlagSet(updateState, ContentType.FILMS)
                || isContentFlagSet(updateState, ContentType.SERIES)
                || isContentFlagSet(updateState, ContentType.CHANNELS);
        // updateActive also counts, so the rows stay up for the state that ends the run, and the
        // rows get their final values before the container hides.
        final boolean b3 = updateState != null && (updateState.isRunning() || this.updateActive) && b2;
        this.progressContainer.setVisibility(b3 ? View.VISIBLE : View.GONE);
        if (!b3) {
            return;
        }
        this.getString(R.string.parallel_vod_processing);
        this.bindProgressRow(updateState, ContentType.FILMS, this.filmsProgressRow, this.filmsProgressValue, this.filmsDoneIcon);
        this.getString(R.string.parallel_series_processing);
        this.bindProgressRow(updateState, ContentType.SERIES, this.seriesProgressRow, this.seriesProgressValue, this.seriesDoneIcon);
        this.getString(R.string.parallel_live_processing);
        this.bindProgressRow(updateState, ContentType.CHANNELS, this.channelsProgressRow, this.channelsProgressValue, this.channelsDoneIcon);
    }
}
