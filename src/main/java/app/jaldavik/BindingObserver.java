/*
 * Dispatches LiveData changes to one of three handlers chosen by kind, and casts target, arg and
 * the value differently for each. Kind 0 shows a status string as a short toast while the JaldaVik
 * selector is active. Kind 1 rebuilds a PlaylistSettingsFragment's update controls for the current
 * playlist, and starts a session restore when no playlist is present. Any other kind forwards a
 * value to a child observer only when a SingleEventMediator's pending flag is set.
 */
package app.jaldavik;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import app.core.AppUtils;
import app.epg3.SessionRestoreResultConsumer;
import app.settings.panel.SettingsSectionsPanel;
import app.ui.BackgroundTask;
import app.ui.state.UpdateState;

import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wavetvplayer.R;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import account.SessionManager;
import app.core.PlaylistUtils;

/**
 * The creator must pair each kind with the matching target and arg types, or the casts in
 * onChanged throw ClassCastException.
 */
public final class BindingObserver implements Observer {
    public final int kind;
    public final Object target;
    public final Object arg;
    public BindingObserver(Object target, Object arg, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void onChanged(Object value) {
        switch (kind) {
            case 0:
                final JaldaVik switcher9 = (JaldaVik) this.target;
                final ViewGroup container44 = (ViewGroup) this.arg;
                final String status = (String) value;
                // Blank or whitespace-only statuses give no toast. So do statuses that arrive
                // after this selector was destroyed or another instance took over the selector.
                if (switcher9.isActive() && status != null && !status.trim().isEmpty()) {
                    PlaylistUtils.makeWaveToast(container44.getContext(), status,
                            android.widget.Toast.LENGTH_SHORT).show();
                }
                return;
            case 1:
                final PlaylistSettingsFragment fragment9 = (PlaylistSettingsFragment) target;
                final SessionManager store9 = (SessionManager) arg;
                final PlaylistEntity current9 = (PlaylistEntity) value;
                // The result decides three things: the header options section is hidden unless it
                // is true, showRefreshMode runs when it is true, and otherwise the full set of
                // update controls is built.
                final boolean isStalker9 = AppUtils.isStalkerPlaylist(current9);
                final SettingsSectionsPanel sectionPanel9 = fragment9.navigationController;
                if (sectionPanel9 != null) {
                    sectionPanel9.setSectionHidden(R.id.headerOptions, !isStalker9);
                }
                // -1 stands for "no playlist", so a null value never matches a real playlist id in
                // the comparison below.
                final long playlistId9 = current9 != null ? current9.getPlaylistId() : -1L;
                // The refreshing flag is dropped as soon as the observed playlist id differs from
                // lastEventTime.
                if (fragment9.isContentRefreshing && playlistId9 != fragment9.lastEventTime) {
                    fragment9.isContentRefreshing = false;
                }
                // Both branches call showRefreshMode whenever isStalker9 is true. After this block
                // isRefreshMode always equals isStalker9.
                if (fragment9.isRefreshMode == isStalker9 && isStalker9) {
                    fragment9.showRefreshMode();
                } else {
                fragment9.isRefreshMode = isStalker9;
                if (isStalker9) {
                    fragment9.showRefreshMode();
                } else {
                    PlaylistSettingsFragment.setViewVisible(fragment9.updateButton, true);
                    PlaylistSettingsFragment.setViewVisible(fragment9.contentTypesLabel, true);
                    PlaylistSettingsFragment.setViewVisible(fragment9.checkboxGrid, true);
                    PlaylistSettingsFragment.setViewVisible(fragment9.activeOnlySwitch, true);
                    PlaylistSettingsFragment.setViewVisible(fragment9.multiSwitch, true);
                    PlaylistSettingsFragment.setViewVisible(fragment9.startupSwitch, true);
                    PlaylistSettingsFragment.setViewVisible(fragment9.hideNewGroupsSwitch, true);
                    PlaylistSettingsFragment.setViewVisible(fragment9.epgRetentionRow, true);
                    final Context ctx9 = fragment9.getContext();
                    if (ctx9 != null) {
                        final SharedPreferences sp9 = ctx9.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
                        // With no saved prefs, active-only is false and multi is true. That hides
                        // the time row and shows the multi, interval and standby rows.
                        final boolean activeOnly9 = sp9.getBoolean("auto_update_active_only", false);
                        final boolean multiUpdate9 = sp9.getBoolean("auto_update_multi", true);
                        View autoUpdateTimeRow = fragment9.autoUpdateTimeRow;
                        if (autoUpdateTimeRow != null) autoUpdateTimeRow.setVisibility(activeOnly9 ? View.VISIBLE : View.GONE);
                        View multiSettingsRow = fragment9.multiSettingsRow;
                        if (multiSettingsRow != null) multiSettingsRow.setVisibility(multiUpdate9 ? View.VISIBLE : View.GONE);
                        // Show the auto-update interval row when either toggle allows auto-update
                        final boolean anyEnabled9 = activeOnly9 || multiUpdate9;
                        if (fragment9.autoUpdateIntervalRow != null)
                            fragment9.autoUpdateIntervalRow.setVisibility(anyEnabled9 ? View.VISIBLE : View.GONE);
                        // The standby row follows the same either-toggle rule, and
                        // updateStandbyStatus runs only while that row is visible.
                        final boolean standbyVisible9 = activeOnly9 || multiUpdate9;
                        if (fragment9.standbySettingsRow != null)
                            fragment9.standbySettingsRow.setVisibility(standbyVisible9 ? View.VISIBLE : View.GONE);
                        if (standbyVisible9) fragment9.updateStandbyStatus();
                    }
                    if (fragment9.contentTypesLabel != null) fragment9.contentTypesLabel.setText(R.string.ui_contenu_a_mettre_a_jour);
                    fragment9.setCheckBoxLabel(fragment9.filmsCheck, R.string.ui_movies);
                    fragment9.setCheckBoxLabel(fragment9.seriesCheck, R.string.ui_series);
                    fragment9.setCheckBoxLabel(fragment9.channelsCheck, R.string.ui_chaines);
                    fragment9.setCheckBoxLabel(fragment9.epgCheck, R.string.ui_guide_tv);
                    // The button text is only reset while no update runs, so text set during a
                    // running update stays.
                    if (fragment9.updateButton != null && !fragment9.updateActive) fragment9.updateButton.setText(R.string.ui_mettre_a_jour_maintenant);
                    if (!fragment9.updateActive) {
                        PlaylistSettingsFragment.setViewVisible(fragment9.stopButton, false);
                        PlaylistSettingsFragment.setViewVisible(fragment9.updateProgressBar, false);
                        // The last UpdateState is taken from the view model so the status survives
                        // the fragment being rebuilt. If there is no view model, no flow or no
                        // value, the state is null and the progress container and status text are
                        // hidden instead.
                        final UpdateState savedState9 =
                                fragment9.updateViewModel != null && fragment9.updateViewModel.getStateFlow() != null
                                        ? fragment9.updateViewModel.getStateFlow().getValue() : null;
                        if (savedState9 != null) {
                            fragment9.setStatusText(savedState9.getStatus(), savedState9.isRunning(), savedState9.getCurrentStep());
                            fragment9.updateProgressRows(savedState9);
                        } else {
                            PlaylistSettingsFragment.setViewVisible(fragment9.progressContainer, false);
                            PlaylistSettingsFragment.setViewVisible(fragment9.updateStatusText, false);
                        }
                    }
                    // Runs last, after labels and visibility are settled.
                    fragment9.applyContentSelections();
                }
                }
                if (current9 != null) {
                    // Clearing the flag lets a later null value start a new restore.
                    fragment9.pendingFlag = false;
                    current9.getServerUrl();
                    current9.getUsername();
                    current9.getPassword();
                } else {
                    // pendingFlag allows only one restore task per run of null values. For
                    // example, the sequence null, null, entity starts exactly one task.
                    if (!fragment9.pendingFlag) {
                        fragment9.pendingFlag = true;
                        // Runs BackgroundTask(store9, 8) on store9.executor and hands its result
                        // to SessionRestoreResultConsumer. onChanged returns without waiting.
                        CompletableFuture
                                .supplyAsync(new BackgroundTask(store9, 8), store9.executor)
                                .thenAccept(new SessionRestoreResultConsumer());
                    }
                }
                return;
            default:
                final androidx.lifecycle.SingleEventMediator cell = (androidx.lifecycle.SingleEventMediator) this.target;
                final Observer child = (Observer) this.arg;
                // compareAndSet consumes the pending flag atomically, so each time it is set
                // exactly one value reaches child. Changes that arrive while the flag is false are
                // dropped.
                if (((AtomicBoolean) cell.pending).compareAndSet(true, false)) {
                    child.onChanged(value);
                }
                return;
        }
    }
}
