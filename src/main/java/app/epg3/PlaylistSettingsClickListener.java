/*
 * Handles clicks on the playlist settings screen, with one behaviour per mode set at construction.
 * Mode 0 starts a content update. In refresh mode it builds a scope from four check boxes and
 * starts an asynchronous refresh for the active user and playlist. Otherwise it passes the same
 * choices, plus the keep-favorites preference, to the update view model. Other modes open screens,
 * stop an update, reload playlists or show time, interval and EPG retention dialogs. The
 * isContentRefreshing and restoreFocusToStop flags block repeated starts and stops.
 */
package app.epg3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.core.StringUtils;
import app.ui.PostingBiConsumer;
import app.ui.state.UpdateOptions;
import ui.DialogUtils;
import account.SessionManager;
import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.UpdateService;
import com.albevo.wave_iptv.ui.activities.PlaylistContentManagementActivity;
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel;
import com.albevo.wavetvplayer.R;
import coroutines.CoroutineLauncher;
import androidx.appcompat.app.AlertDialog;
import playlistui.PlaylistSettingsPresenter;
import stalker.RefreshScope;
import stalker.StalkerRefresher;

import java.util.Map;

public final class PlaylistSettingsClickListener implements View.OnClickListener {
    public final int mode;
    public final PlaylistSettingsFragment fragment;

    public PlaylistSettingsClickListener(PlaylistSettingsFragment playlistSettingsFragment, int i) {
        this.mode = i;
        this.fragment = playlistSettingsFragment;
    }


    @Override
    public void onClick(View view) {
        switch (this.mode) {
            case 0:
                PlaylistSettingsFragment playlistSettingsFragment = this.fragment;
                PlaylistSettingsPresenter playlistSettingsPresenter = playlistSettingsFragment.jaldaVik;
                // Nothing happens unless the presenter exists and canOpenPicker() allows it. This
                // gate covers both the refresh path and the update path.
                if (playlistSettingsPresenter != null && playlistSettingsPresenter.canOpenPicker()) {
                    if (playlistSettingsFragment.isRefreshMode) {
                        // Ignored while a refresh is already running or the fragment is detached,
                        // so a second press cannot start a parallel refresh.
                        if (playlistSettingsFragment.isAdded() && playlistSettingsFragment.getContext() != null && !playlistSettingsFragment.isContentRefreshing) {
                            CompoundButton compoundButton = playlistSettingsFragment.filmsCheck;
                            // All four check boxes must be bound. If any is null, the generic
                            // refresh failure dialog is shown instead of reading them.
                            if (compoundButton == null || playlistSettingsFragment.seriesCheck == null || playlistSettingsFragment.channelsCheck == null || playlistSettingsFragment.epgCheck == null) {
                                playlistSettingsFragment.showErrorDialog(playlistSettingsFragment.getString(R.string.stalker_refresh_failed));
                                return;
                            }
                            RefreshScope scope = new RefreshScope(compoundButton.isChecked(), playlistSettingsFragment.seriesCheck.isChecked(), playlistSettingsFragment.channelsCheck.isChecked(), playlistSettingsFragment.epgCheck.isChecked());
                            // A scope with no selection is rejected with a dialog asking to choose
                            // content.
                            if (!scope.hasSelection()) {
                                playlistSettingsFragment.showErrorDialog(playlistSettingsFragment.getString(R.string.stalker_refresh_select_content));
                                return;
                            }
                            SessionManager sessionManager = SessionManager.getInstance(playlistSettingsFragment.requireContext());
                            long activeUserId = sessionManager.getActiveUserId();
                            long playlistId = sessionManager.getActivePlaylistId();
                            // An active user id or playlist id equal to -1 aborts with the failure
                            // dialog before any state changes.
                            if (activeUserId == -1 || playlistId == -1) {
                                playlistSettingsFragment.showErrorDialog(playlistSettingsFragment.getString(R.string.stalker_refresh_failed));
                                return;
                            }
                            // Selections are saved, isContentRefreshing is set and lastEventTime
                            // receives the playlist id, all before any asynchronous work starts.
                            // This state is therefore in place when the refresh callbacks run.
                            playlistSettingsFragment.saveContentSelections();
                            playlistSettingsFragment.isContentRefreshing = true;
                            playlistSettingsFragment.lastEventTime = playlistId;
                            playlistSettingsFragment.showRefreshMode();
                            Handler handler = playlistSettingsFragment.mainHandler;
                            // Falls back to a new main-looper handler when the fragment has none,
                            // so the group refresh is still posted to the main thread.
                            if (handler == null) {
                                handler = new Handler(Looper.getMainLooper());
                            }
                            handler.post(new GroupRefreshRunnable(playlistSettingsFragment, playlistId, 1));
                            // The refresh gets LongTargetCallback mode 4, bound to the playlist
                            // id. When its future completes, PostingBiConsumer mode 2 receives the
                            // outcome.
                            StalkerRefresher.refreshAsync(playlistSettingsFragment.requireContext().getApplicationContext(), activeUserId, playlistId, scope, new androidx.media3.exoplayer.upstream.experimental.LongTargetCallback(playlistSettingsFragment, playlistId, 4), true).whenComplete(new PostingBiConsumer(playlistSettingsFragment, playlistId, 2));
                            return;
                        }
                        return;
                    }
                    // Update path: pendingPlaylistId is recorded before validation, so it is set
                    // even when the selection check below fails.
                    playlistSettingsFragment.pendingPlaylistId = playlistSettingsFragment.getActivePlaylistId();
                    // With no content ticked, the status text and progress bar are hidden and an
                    // error dialog is shown.
                    if (!playlistSettingsFragment.filmsCheck.isChecked() && !playlistSettingsFragment.seriesCheck.isChecked() && !playlistSettingsFragment.channelsCheck.isChecked() && !playlistSettingsFragment.epgCheck.isChecked()) {
                        TextView textView = playlistSettingsFragment.updateStatusText;
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                        ProgressBar progressBar = playlistSettingsFragment.updateProgressBar;
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        playlistSettingsFragment.showErrorDialog(playlistSettingsFragment.getString(R.string.error_veuillez_selectionner_au_moins_un_contenu_a_mettre_a_jour));
                        return;
                    } else if (playlistSettingsFragment.updateViewModel != null) {
                        // restoreFocusToStop is cleared here, which lets the stop handler in mode
                        // 4 act once for this update.
                        playlistSettingsFragment.restoreFocusToUpdate = true;
                        playlistSettingsFragment.restoreFocusToStop = false;
                        TextView textView2 = playlistSettingsFragment.updateStatusText;
                        if (textView2 != null) {
                            textView2.setText(playlistSettingsFragment.getString(R.string.update_preparation));
                            playlistSettingsFragment.updateStatusText.setVisibility(View.VISIBLE);
                        }
                        ProgressBar progressBar2 = playlistSettingsFragment.updateProgressBar;
                        if (progressBar2 != null) {
                            progressBar2.setIndeterminate(true);
                            playlistSettingsFragment.updateProgressBar.setVisibility(View.VISIBLE);
                        }
                        Context context = playlistSettingsFragment.getContext();
                        // keep_favorites defaults to true, including when no context is available.
                        boolean keepFavorites = context != null ? context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getBoolean("keep_favorites", true) : true;
                        UpdateOptions options = new UpdateOptions(playlistSettingsFragment.filmsCheck.isChecked(), playlistSettingsFragment.seriesCheck.isChecked(), playlistSettingsFragment.channelsCheck.isChecked(), playlistSettingsFragment.epgCheck.isChecked(), keepFavorites);
                        UpdateViewModel updateViewModel = playlistSettingsFragment.updateViewModel;
                        // The update runs in the view model's scope, so its lifetime follows the
                        // view model rather than this view. updateActive and the in-progress UI
                        // are set right after the launch.
                        CoroutineLauncher.launch(androidx.lifecycle.ViewModelKt.getViewModelScope(updateViewModel), null, new androidx.lifecycle.MutexSuspendLambda(updateViewModel, options, null, 8), 3);
                        playlistSettingsFragment.updateActive = true;
                        playlistSettingsFragment.showUpdateInProgress();
                        return;
                    } else {
                        playlistSettingsFragment.showErrorDialog(playlistSettingsFragment.getString(R.string.error_update_system_not_initialized));
                        return;
                    }
                }
                return;
            case 1:
                this.fragment.openPlaylistManagement();
                return;
            case 2:
                PlaylistSettingsFragment playlistSettingsFragment2 = this.fragment;
                try {
                    // Starting profile selection can throw; the exception message is put into the
                    // error dialog.
                    playlistSettingsFragment2.startActivity(new Intent(playlistSettingsFragment2.getActivity(), ProfileSelectionActivity.class));
                    return;
                } catch (Exception e) {
                    playlistSettingsFragment2.showErrorDialog(playlistSettingsFragment2.getString(R.string.error_impossible_douvrir_la_gestion_des_utilisateurs, new Object[]{e.getMessage()}));
                    return;
                }
            case 3:
                Context context2 = this.fragment.getContext();
                if (context2 != null) {
                    this.fragment.startActivity(new Intent(context2, PlaylistContentManagementActivity.class));
                    return;
                }
                return;
            case 4:
                PlaylistSettingsFragment playlistSettingsFragment3 = this.fragment;
                try {
                    // restoreFocusToStop works as a latch. The first press sets it and makes the
                    // stop button unclickable, so later presses do nothing until an update start
                    // clears it.
                    if (!playlistSettingsFragment3.restoreFocusToStop) {
                        playlistSettingsFragment3.restoreFocusToStop = true;
                        playlistSettingsFragment3.stopButton.setClickable(false);
                        playlistSettingsFragment3.updateFocusOrder();
                        UpdateViewModel updateViewModel2 = playlistSettingsFragment3.updateViewModel;
                        if (updateViewModel2 != null) {
                            updateViewModel2.refresh();
                        }
                        Context context3 = playlistSettingsFragment3.getContext();
                        if (context3 != null) {
                            // The stop request reaches UpdateService as an intent action and is
                            // sent only when a context exists. Any exception in this case is
                            // caught and ignored.
                            Intent intent = new Intent(context3, UpdateService.class);
                            intent.setAction("com.albevo.wave_iptv.STOP_UPDATE");
                            context3.startService(intent);
                            return;
                        }
                        return;
                    }
                    return;
                } catch (Exception unused) {
                    return;
                }
            case 5:
                CompoundButton compoundButton2 = this.fragment.multiSwitch;
                // Playlists are reloaded only while multiSwitch exists and is checked.
                if (compoundButton2 == null || !compoundButton2.isChecked()) {
                    return;
                }
                PlaylistSettingsFragment playlistSettingsFragment4 = this.fragment;
                playlistSettingsFragment4.loadPlaylists(new PlaylistsLoadedHandler(playlistSettingsFragment4, 1));
                return;
            case 6:
                PlaylistSettingsFragment playlistSettingsFragment5 = this.fragment;
                Context context4 = playlistSettingsFragment5.getContext();
                if (playlistSettingsFragment5.autoUpdateTimeText == null || context4 == null) {
                    return;
                }
                SharedPreferences sharedPreferences = context4.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
                // The stored time defaults to hour 4, minute 0 when unset. The picked time goes to
                // CallbackDispatcher mode 10 along with the same preferences.
                playlistSettingsFragment5.showTimePickerDialog(context4, sharedPreferences.getInt("auto_update_hour", 4), sharedPreferences.getInt("auto_update_minute", 0), new CallbackDispatcher(playlistSettingsFragment5, sharedPreferences, 10));
                return;
            case 7:
                PlaylistSettingsFragment playlistSettingsFragment6 = this.fragment;
                Context context5 = playlistSettingsFragment6.getContext();
                if (context5 == null) {
                    return;
                }
                int loadUpdateIntervalHours = PlaylistSettingsFragment.loadUpdateIntervalHours(context5.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE));
                int[] intervals = {4, 6, 12, 24};
                String[] options_array = new String[5];
                // Defaults to the trailing "custom" entry when the stored interval is not a preset
                int selectedIndex = 4;
                // A stored 12 selects index 2. A stored 8 matches no preset and keeps index 4.
                for (int index = 0; index < 4; index++) {
                    // Each label uses the hours plural resource, with the preset as both the
                    // quantity and the format argument.
                    options_array[index] = playlistSettingsFragment6.getResources().getQuantityString(R.plurals.hours, intervals[index], new Object[]{Integer.valueOf(intervals[index])});
                    if (intervals[index] == loadUpdateIntervalHours) {
                        selectedIndex = index;
                    }
                }
                options_array[4] = playlistSettingsFragment6.getString(R.string.ui_auto_update_interval_custom);
                // No item listener is set on the list. DialogClickHandler2 receives the presets
                // and the stored interval for the OK button.
                AlertDialog.Builder builder = new AlertDialog.Builder(context5, R.style.AlertDialogTheme).setTitle(playlistSettingsFragment6.getString(R.string.ui_auto_update_interval_label)).setSingleChoiceItems(options_array, selectedIndex, null).setPositiveButton(playlistSettingsFragment6.getString(R.string.btn_ok), new DialogClickHandler2(playlistSettingsFragment6, intervals, loadUpdateIntervalHours)).setNegativeButton(playlistSettingsFragment6.getString(R.string.btn_annuler), null);
                Map focusedViews = DialogUtils.focusedViews;
                AlertDialog create = builder.create();
                DialogUtils.setupDialog(create, null);
                create.show();
                return;
            case 8:
                PlaylistSettingsFragment playlistSettingsFragment7 = this.fragment;
                Context context6 = playlistSettingsFragment7.getContext();
                if (context6 == null) {
                    return;
                }
                long activePlaylistId = playlistSettingsFragment7.getActivePlaylistId();
                // Ids of -1 or lower end this case with no dialog.
                if (activePlaylistId <= -1) {
                    return;
                }
                int currentRetention = StringUtils.getEpgPastRetention(context6, activePlaylistId);
                // The presets are cloned, so the OK listener gets its own array. Each option is
                // the bare number, and a current value not among the presets leaves index 0
                // selected.
                int[] presets = StringUtils.EPG_PAST_RETENTION_PRESETS.clone();
                String[] options_array2 = new String[presets.length];
                int currentIndex = 0;
                for (int i = 0; i < presets.length; i++) {
                    options_array2[i] = String.valueOf(presets[i]);
                    if (presets[i] == currentRetention) {
                        currentIndex = i;
                    }
                }
                // MultiDialogClickListener mode 27 receives the fragment and the cloned presets
                // for the OK button.
                AlertDialog.Builder builder2 = new AlertDialog.Builder(context6, R.style.AlertDialogTheme).setTitle(playlistSettingsFragment7.getString(R.string.ui_epg_past_retention_dialog_title)).setSingleChoiceItems(options_array2, currentIndex, null).setPositiveButton(playlistSettingsFragment7.getString(R.string.btn_ok), new androidx.media3.ui.MultiDialogClickListener(playlistSettingsFragment7, presets, 27)).setNegativeButton(playlistSettingsFragment7.getString(R.string.btn_annuler), null);
                Map focusedViews2 = DialogUtils.focusedViews;
                AlertDialog create2 = builder2.create();
                DialogUtils.setupDialog(create2, null);
                create2.show();
                return;
            default:
                // Every mode not handled above shows the readiness dialog.
                this.fragment.showReadinessDialog();
                return;
        }
    }
}
