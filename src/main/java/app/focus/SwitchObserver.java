/*
 * Routes each LiveData emission to a handler picked by the integer kind that was fixed at
 * construction, together with the object that receives the update. onChanged casts the target and
 * the value to the types that kind expects. It then updates fields on the target, rebuilds dialogs
 * or view rows, or passes work to an executor or to a view's message queue. The observer holds
 * only its two final fields, and every branch reads and writes state through its own target. In
 * several branches the emitted value is ignored: settings or state are read again from the target,
 * so the emission only acts as a trigger.
 */
package app.focus;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import app.ui.ClickDispatcher;

import com.google.android.material.textfield.TextInputLayout;
import com.albevo.wave_iptv.ChannelVisibilityListFragment;
import com.albevo.wave_iptv.ConnectionTestFragment;
import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.GroupManagementFragment;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.RemoteControlMappingFragment;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UpdateReportContentEntity;
import com.albevo.wave_iptv.entity.UpdateReportRunEntity;
import com.albevo.wave_iptv.updatereport.UpdateReportFragment;
import com.albevo.wave_iptv.viewmodels.ConnectionTestViewModel;
import com.albevo.wave_iptv.viewmodels.ProfileSelectionViewModel;
import com.albevo.wavetvplayer.R;

import app.ui2.BackupRestoreController;
import app.ui2.BlockingOperationDialog;
import app.ui2.ChannelChoiceListener;
import ui.DialogUtils;

import app.playlist.CloudSyncState;
import app.playlist.ConnectionState;

import app.core.PlayerSettings;
import app.core.AppUtils;
import app.core.ChannelLink;

import app.diagnostics2.ReportItemLists;
import app.diagnostics2.RunState;
import app.diagnostics2.StatsTracker;
import app.diagnostics2.UpdateStats;

import app.epg3.GroupManagementTask;
import app.epg3.PreferencesAction;
import app.epg3.SortOrder;
import app.epg3.WatchlistController;

import app.sync3.PlaylistSyncManager2;

import app.playback.TaskRunnable;


import trakt.SyncState;



import androidx.appcompat.app.AlertDialog;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import lastSession.ActionCodes;

/**
 * One Observer class serves fifteen unrelated screens, choosing the handler by kind. The target
 * passed in must be the type that kind casts to, or onChanged throws ClassCastException. Any kind
 * outside 0 to 14 does nothing.
 */
public final class SwitchObserver implements Observer {
    /**
     * Fixed at construction and read on every onChanged call, so one instance always runs the same
     * branch.
     */
    public final int kind;
    /**
     * The object every update is applied to. This final field keeps a reference to it for as long
     * as the observer exists.
     */
    public final Object target;

    /**
     * The target comes before the kind here, the reverse of the field order. Nothing is checked,
     * so a mismatched pair only fails when the first value arrives.
     */
    public SwitchObserver(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * LiveData calls this with each new value. The value is cast without a check too, so a value
     * of the wrong type for the kind also throws ClassCastException.
     */
    @Override
    public final void onChanged(Object value) {
        switch (this.kind) {
            case 0:
                VodPauseController pauseController = (VodPauseController) this.target;
                ContentMetadata metadata = (ContentMetadata) value;
                // Once the controller is marked destroyed, later metadata is ignored and no field
                // or view is touched.
                if (pauseController.destroyed) {
                    return;
                }
                // The pause view is hidden only when the content really changes: there was earlier
                // info, and the new value is null or has a different cacheKey. For example, going
                // from key A to key B hides it, while a second emission of A keeps it. With no
                // earlier info, nothing is hidden.
                if (pauseController.info != null && (metadata == null || !pauseController.info.cacheKey().equals(metadata.cacheKey()))) {
                    pauseController.hidePauseView(false);
                }
                // A null value is stored too, which clears the controller's info before the two
                // refresh calls run.
                pauseController.info = metadata;
                pauseController.updateContent();
                pauseController.update();
                return;
            case 1:
                BackupRestoreController backupRestoreController = (BackupRestoreController) this.target;
                CloudSyncState cloudSyncState = (CloudSyncState) value;
                // A null state is dropped before any field is read.
                if (cloudSyncState == null) {
                    return;
                }
                List<ChannelLink> items = cloudSyncState.items;
                boolean isSmbState = cloudSyncState.isActive;
                // Only the answer to the controller's outstanding request is handled: startTime
                // must equal requestId, and canShowUi must allow UI. Results that are late or
                // belong to another request fall through to the final return and are dropped.
                if (cloudSyncState.startTime == backupRestoreController.requestId && backupRestoreController.canShowUi()) {
                    // Resetting requestId to 0 makes a repeat emission of the same state fail the
                    // match, unless its startTime is also 0, so the dialog is built once per
                    // request.
                    backupRestoreController.requestId = 0L;
                    BlockingOperationDialog blockingOperationDialog = backupRestoreController.progressDialog;
                    // The progress dialog may already be gone. It is dismissed and its reference
                    // cleared so that it is not dismissed twice.
                    if (blockingOperationDialog != null) {
                        blockingOperationDialog.dismissDialog();
                        backupRestoreController.progressDialog = null;
                    }
                    // An active state that is not locked skips the list dialog and opens the
                    // destination picker instead.
                    if (isSmbState && !cloudSyncState.isLocked) {
                        backupRestoreController.showBackupDestinationPicker();
                        return;
                    }
                    AlertDialog.Builder createBuilder = DialogUtils.createBuilder(backupRestoreController.activity);
                    createBuilder.setTitle(isSmbState ? R.string.backup_smb_restore : R.string.restore_pick_local_backup_title);
                    AlertDialog.Builder negativeButton = createBuilder.setNegativeButton(android.R.string.cancel, null);
                    // Messages are checked in order of precedence. A syncing state shows the
                    // failure or empty text even when items exist. Otherwise an empty list shows
                    // the empty text. Only a non-empty list that is not syncing offers names to
                    // pick.
                    if (cloudSyncState.isSyncing) {
                        negativeButton.setMessage(isSmbState ? R.string.recording_smb_browse_failed : R.string.backup_restore_downloads_empty);
                    } else if (items.isEmpty()) {
                        negativeButton.setMessage(isSmbState ? R.string.backup_smb_empty : R.string.backup_restore_downloads_empty);
                    } else {
                        // Names are copied in list order, so entry i in the dialog is
                        // items.get(i). For example, three items give a three-entry array.
                        String[] channelNames = new String[items.size()];
                        for (int position = 0; position < channelNames.length; position++) {
                            channelNames[position] = items.get(position).name;
                        }
                        // Item clicks and the positive button share ChannelChoiceListener and are
                        // told apart only by its last argument, 0 here and 1 for the button.
                        negativeButton.setItems(channelNames, new ChannelChoiceListener(backupRestoreController, cloudSyncState, 0));
                    }
                    negativeButton.setPositiveButton(isSmbState ? R.string.recording_smb_edit_connection : R.string.restore_choose_another_file, new ChannelChoiceListener(backupRestoreController, cloudSyncState, 1));
                    // Any dialog still held is dismissed and cleared before the new one replaces
                    // it, so the controller references at most one such dialog.
                    if (backupRestoreController.dialog != null) {
                        backupRestoreController.dialog.dismiss();
                        backupRestoreController.dialog = null;
                    }
                    AlertDialog create = negativeButton.create();
                    // The dialog is set up through DialogUtils before it is stored and shown.
                    DialogUtils.setupDialog(create, null);
                    backupRestoreController.dialog = create;
                    create.show();
                    return;
                }
                return;
            case 2:
                ChannelVisibilityListFragment channelVisibilityListFragment = (ChannelVisibilityListFragment) this.target;
                SortOrder sortOrder = (SortOrder) value;
                TextView sortButton = channelVisibilityListFragment.sortButton;
                if (sortButton != null) {
                    // A null order counts as NONE. The button offers the opposite direction: when
                    // A to Z is active it reads Z to A, and in every other state, including NONE,
                    // it reads A to Z.
                    if ((sortOrder != null ? sortOrder : SortOrder.NONE) == SortOrder.ALPHA_ASC) {
                        sortButton.setText(R.string.button_channel_sort_alpha_za);
                    } else {
                        sortButton.setText(R.string.button_channel_sort_alpha_az);
                    }
                }
                // Sorting runs even when the fragment has no button, and it gets the raw value,
                // which may be null.
                channelVisibilityListFragment.sortChannels(sortOrder, true);
                return;
            case 3:
                ConnectionTestViewModel connectionTestViewModel = (ConnectionTestViewModel) this.target;
                PlaylistEntity playlistEntity = (PlaylistEntity) value;
                // A playlist that is not the active one is treated as null. The key then becomes
                // null, so the test state resets as if nothing were selected.
                if (playlistEntity != null && !connectionTestViewModel.isActivePlaylist(playlistEntity)) {
                    playlistEntity = null;
                }
                // Key made of the playlist's connection settings, separated by NUL characters
                String connectionKey = null;
                if (playlistEntity != null) {
                    // Every connection setting becomes part of the key. For owner 5 and playlist 9
                    // the key starts 5, NUL, 9, NUL, then follows with type, server, username and
                    // password. The server part is empty when hasServerUrl is false, so a URL that
                    // is not used does not change the key.
                    connectionKey = new StringBuilder().append(playlistEntity.getUserOwnerId()).append("\0")
                            .append(playlistEntity.getPlaylistId()).append("\0").append(playlistEntity.getType()).append("\0")
                            .append(AppUtils.hasServerUrl(playlistEntity) ? playlistEntity.getServerUrl() : "").append("\0")
                            .append(playlistEntity.getUsername()).append("\0").append(playlistEntity.getPassword()).toString();
                }
                // The playlist is stored on every emission, even when the key stays the same.
                connectionTestViewModel.playlist = playlistEntity;
                // Objects.equals treats two nulls as equal, so repeated null playlists do not
                // reset anything. Only a change in some part of the key cancels the pending test
                // and publishes the stage-1 state.
                if (!Objects.equals(connectionTestViewModel.lastUrl, connectionKey)) {
                    connectionTestViewModel.lastUrl = connectionKey;
                    connectionTestViewModel.cancelPendingTest();
                    connectionTestViewModel.stateLiveData.setValue(ConnectionState.forStage(1));
                    return;
                }
                return;
            case 4:
                ConnectionTestFragment connectionTestFragment = (ConnectionTestFragment) this.target;
                ConnectionState connectionInfo = (ConnectionState) value;
                int code = connectionInfo.code;
                Integer maxConnections = connectionInfo.maxCount;
                Long expiration = connectionInfo.expiration;
                // Code 2 is the only code that shows the progress bar and disables the test
                // button. The results block is hidden here and made visible again only in the
                // final branch.
                boolean testing = code == 2;
                connectionTestFragment.progressBar.setVisibility(testing ? View.VISIBLE : View.GONE);
                connectionTestFragment.testButton.setEnabled(!testing);
                connectionTestFragment.resultsLayout.setVisibility(View.GONE);
                // The branch is chosen from the ordinal that ActionCodes.ordinalOf returns, while
                // the details further down test the raw code. Both numberings therefore decide
                // what is shown.
                int stateIndex = ActionCodes.ordinalOf(code);
                if (stateIndex == 0) {
                    connectionTestFragment.statusText.setText(R.string.ui_statut_non_teste);
                    return;
                } else if (stateIndex == 1) {
                    connectionTestFragment.statusText.setText(R.string.btn_statut_test_en_cours);
                    return;
                } else if (stateIndex == 3) {
                    connectionTestFragment.statusText.setText(R.string.btn_statut_informations_de_connexion_manquantes);
                    return;
                } else {
                    // The results start from the not-available texts. Later steps replace them
                    // only when the state carries the matching data.
                    connectionTestFragment.resultsLayout.setVisibility(View.VISIBLE);
                    connectionTestFragment.expirationStatusText.setText(R.string.btn_date_dexpiration_non_disponible);
                    connectionTestFragment.connectionsStatusText.setText(R.string.btn_connexions_autorisees_non_disponible);
                    // Raw code 3 shows the no-network texts and marks the server and
                    // authentication as untested. Nothing about the device network is queried.
                    if (code == 3) {
                        connectionTestFragment.statusText.setText(R.string.btn_statut_pas_de_connexion_rseau);
                        connectionTestFragment.networkStatusText.setText(R.string.btn_reseau_non_connecte);
                        connectionTestFragment.serverStatusText.setText(R.string.btn_serveur_non_test);
                        connectionTestFragment.authStatusText.setText(R.string.btn_authentification_non_teste);
                        return;
                    } else {
                        TextView networkText = connectionTestFragment.networkStatusText;
                        // getSystemService can return null, and so can the capabilities lookup.
                        // Either case falls back to the none label.
                        ConnectivityManager connectivityManager = (ConnectivityManager) connectionTestFragment.requireContext().getSystemService("connectivity");
                        NetworkCapabilities networkCapabilities = connectivityManager != null ? connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork()) : null;
                        String networkType;
                        if (networkCapabilities != null) {
                            // Transports 0, 1 and 3 are the NetworkCapabilities constants for
                            // cellular, Wi-Fi and Ethernet, tested in that order. A network with
                            // both cellular and Wi-Fi therefore reports mobile data, and other
                            // transports show none.
                            if (networkCapabilities.hasTransport(0)) {
                                networkType = connectionTestFragment.getString(R.string.validation_donnes_mobiles);
                            } else if (networkCapabilities.hasTransport(1)) {
                                networkType = connectionTestFragment.getString(R.string.ui_wifi);
                            } else if (networkCapabilities.hasTransport(3)) {
                                networkType = connectionTestFragment.getString(R.string.ui_ethernet);
                            } else {
                                networkType = connectionTestFragment.getString(R.string.ui_aucun);
                            }
                        } else {
                            networkType = connectionTestFragment.getString(R.string.ui_aucun);
                        }
                        networkText.setText(connectionTestFragment.getString(R.string.ui_reseau_connecte_format, networkType));
                        TextView statusText = connectionTestFragment.statusText;
                        // Code 6 reports a connection error, code 7 a server that answered and
                        // refused the account. Any other code reaching this point is shown as success.
                        if (code == 6 || code == 7) {
                            statusText.setText(R.string.btn_statut_erreur_de_connexion);
                            // Code 7 marks the server as connected, because it answered, while
                            // code 6 marks it as an error. Both mark authentication as failed and
                            // leave the not-available expiry and connection texts.
                            connectionTestFragment.serverStatusText.setText(code == 7 ? R.string.btn_serveur_connect : R.string.btn_serveur_erreur);
                            connectionTestFragment.authStatusText.setText(R.string.btn_authentification_erreur);
                            return;
                        }
                        statusText.setText(R.string.btn_statut_connexion_russie);
                        connectionTestFragment.serverStatusText.setText(R.string.btn_serveur_connect);
                        connectionTestFragment.authStatusText.setText(R.string.btn_authentification_russie);
                        // Without an expiration, the not-available text set earlier stays. The
                        // date is formatted through AppUtils with style argument 2.
                        if (expiration != null) {
                            connectionTestFragment.expirationStatusText.setText(connectionTestFragment.getString(R.string.btn_date_dexpiration_format, AppUtils.formatDateFromMillis(connectionTestFragment.requireContext(), expiration, 2)));
                        }
                        Integer activeConnections = connectionInfo.activeCount;
                        // For example, 2 active and 5 allowed use the combined format, 5 allowed
                        // alone uses the maximum-only format, and 2 active alone uses the
                        // active-only format. With neither, the not-available text remains.
                        if (activeConnections != null && maxConnections != null) {
                            connectionTestFragment.connectionsStatusText.setText(connectionTestFragment.getString(R.string.btn_connexions_autorisees_format, activeConnections, maxConnections));
                            return;
                        } else if (maxConnections != null) {
                            connectionTestFragment.connectionsStatusText.setText(connectionTestFragment.getString(R.string.connection_test_max_connections_format, maxConnections));
                            return;
                        } else if (activeConnections != null) {
                            connectionTestFragment.connectionsStatusText.setText(connectionTestFragment.getString(R.string.connection_test_active_connections_format, activeConnections));
                            return;
                        } else {
                            return;
                        }
                    }
                }
            case 5:
                ((TextInputLayout) this.target).setError((String) value);
                return;
            case 6:
                FilmDetailsActivity filmDetailsActivity = (FilmDetailsActivity) this.target;
                SyncState syncState = (SyncState) value;
                int defaultState = FilmDetailsActivity.DEFAULT_STATE;
                // onWatchlist follows hasNext on every emission, but actions are redrawn only once
                // isRefreshing is false. States in the middle of a refresh change the flag without
                // a redraw.
                filmDetailsActivity.onWatchlist = syncState.hasNext;
                if (!syncState.isRefreshing) {
                    filmDetailsActivity.refreshActions();
                    return;
                }
                return;
            case 7:
                GroupManagementFragment groupManagementFragment = (GroupManagementFragment) this.target;
                Boolean subscribed = (Boolean) value;
                // A null value counts as not subscribed.
                boolean subscriptionReady = subscribed != null ? subscribed : false;
                // When the flag does not change, the tabs are refreshed at once. When it changes,
                // the new value is stored and GroupManagementTask action 1 is posted to the view's
                // queue, which is skipped if the fragment has no view.
                if (groupManagementFragment.isSubscriptionActive == subscriptionReady) {
                    groupManagementFragment.isSubscriptionActive = subscriptionReady;
                    groupManagementFragment.refreshTabs();
                    return;
                }
                groupManagementFragment.isSubscriptionActive = subscriptionReady;
                if (groupManagementFragment.getView() != null) {
                    groupManagementFragment.getView().post(new GroupManagementTask(groupManagementFragment, 1));
                    return;
                }
                return;
            case 8:
                PreferencesFragment preferencesFragment = (PreferencesFragment) this.target;
                Boolean premiumChange = (Boolean) value;
                // autoSkipEnabled is set to true on every emission, before the premium state is
                // compared.
                preferencesFragment.autoSkipEnabled = true;
                // The emitted Boolean is not read. The premium state comes from isPremiumActive
                // instead.
                boolean premiumActive = preferencesFragment.isPremiumActive();
                // This follows the same pattern as the group screen: no change refreshes the
                // section titles directly, and a change posts PreferencesAction 6 only while a
                // view exists.
                if (preferencesFragment.hasBackupAccess == premiumActive) {
                    preferencesFragment.hasBackupAccess = premiumActive;
                    preferencesFragment.refreshSectionTitles();
                    return;
                }
                preferencesFragment.hasBackupAccess = premiumActive;
                if (preferencesFragment.getView() != null) {
                    preferencesFragment.getView().post(new PreferencesAction(preferencesFragment, 6));
                    return;
                }
                return;
            case 9:
                RemoteControlMappingFragment remoteControlMappingFragment = (RemoteControlMappingFragment) this.target;
                Boolean unlocked = (Boolean) value;
                // A null value counts as locked.
                remoteControlMappingFragment.setPremiumUnlocked(unlocked != null && unlocked);
                return;
            case 10:
                VideoPlayerActivity videoPlayerActivity = (VideoPlayerActivity) this.target;
                Boolean settingsChange = (Boolean) value;
                ExecutorService executorService = VideoPlayerActivity.backgroundExecutor;
                PlayerSettings appStateHolder = PlayerSettings.getInstance(videoPlayerActivity);
                // The emitted value is ignored, and all settings are read fresh from
                // PlayerSettings.
                videoPlayerActivity.autoPlayEnabled = appStateHolder.canUseFeatureOne();
                videoPlayerActivity.updateAutoplayIcon();
                // On every emission, canUseFeatureTwo decides between requesting the episode
                // stream and resetting playback.
                if (appStateHolder.canUseFeatureTwo()) {
                    videoPlayerActivity.requestEpisodeStream();
                } else {
                    videoPlayerActivity.resetPlayback();
                }
                // The setting for the VOD pause overlay is stored in inPipMode. Only a change
                // calls updatePauseInfo and refreshes the pause controller, which may be null.
                boolean pauseOverlayEnabled = PlayerSettings.getInstance(videoPlayerActivity).isVodPauseOverlayEnabled();
                if (videoPlayerActivity.inPipMode != pauseOverlayEnabled) {
                    videoPlayerActivity.inPipMode = pauseOverlayEnabled;
                    videoPlayerActivity.updatePauseInfo();
                    VodPauseController vodPauseController = videoPlayerActivity.loadingHelper;
                    if (vodPauseController != null) {
                        vodPauseController.refresh();
                        return;
                    }
                    return;
                }
                return;
            case 11:
                UpdateReportFragment updateReportFragment = (UpdateReportFragment) this.target;
                // The value must be a StatsTracker, and its stats fill the header texts and the
                // rows.
                UpdateStats updateStats = ((StatsTracker) value).stats;
                TextView metaText = updateReportFragment.metaText;
                metaText.setText(updateReportFragment.getString(R.string.update_report_generated_at_format, AppUtils.formatDateTimeFromMillis(updateReportFragment.requireContext(), updateStats.startedAt, 3)));
                // The runs count is the number of events, formatted with the fragment's integer
                // format, for example 3 events shows 3.
                updateReportFragment.runsValueText.setText(updateReportFragment.integerFormat.format(updateStats.events.size()));
                TextView runsDetailText = updateReportFragment.runsDetailText;
                runsDetailText.setText(updateReportFragment.getString(R.string.update_report_run_detail_format, updateReportFragment.integerFormat.format(updateStats.processed)));
                updateReportFragment.statusSummaryText.setText(updateReportFragment.getString(R.string.update_report_status_summary_format, updateReportFragment.integerFormat.format(updateStats.inserted), updateReportFragment.integerFormat.format(updateStats.skipped), updateReportFragment.integerFormat.format(updateStats.failed)));
                // Rows from earlier emissions are removed first, so each update rebuilds the list
                // instead of adding to it.
                updateReportFragment.rowsLayout.removeAllViews();
                // With no events, the scroll area is hidden and the empty text is shown. The
                // header texts above are still updated.
                if (updateStats.events.isEmpty()) {
                    updateReportFragment.rowsScrollView.setVisibility(View.GONE);
                    updateReportFragment.emptyText.setVisibility(View.VISIBLE);
                    return;
                }
                updateReportFragment.emptyText.setVisibility(View.GONE);
                updateReportFragment.rowsScrollView.setVisibility(View.VISIBLE);
                Iterator<RunState> runs = updateStats.events.iterator();
                while (runs.hasNext()) {
                    RunState runState = runs.next();
                    // The layout is inflated with rowsLayout as parent for its layout params, but
                    // not attached, because addView attaches it after it is filled.
                    View playlistView = LayoutInflater.from(updateReportFragment.requireContext()).inflate(R.layout.view_update_report_playlist_runtime, updateReportFragment.rowsLayout, false);
                    TextView playlistNameText = playlistView.findViewById(R.id.tvUpdateReportPlaylistName);
                    TextView playlistMetaText = playlistView.findViewById(R.id.tvUpdateReportPlaylistMeta);
                    UpdateReportRunEntity updateReportRunEntity = runState.run;
                    playlistNameText.setText(!TextUtils.isEmpty(updateReportRunEntity.playlistName) ? updateReportRunEntity.playlistName : updateReportFragment.getString(R.string.update_report_unknown_playlist));
                    String statusText = updateReportFragment.statusLabel(updateReportRunEntity.status);
                    // Any mode other than exactly "manual", including null, is shown as auto.
                    String modeText = "manual".equals(updateReportRunEntity.mode) ? updateReportFragment.getString(R.string.update_report_mode_manual) : updateReportFragment.getString(R.string.update_report_mode_auto);
                    // finishedAt is used when it is positive, otherwise startedAt. For example,
                    // finishedAt 0 and startedAt 5000 shows startedAt. If both are 0 or less, the
                    // unknown-time text is shown.
                    long millis = updateReportRunEntity.finishedAt;
                    if (millis <= 0L) {
                        millis = updateReportRunEntity.startedAt;
                    }
                    String playlistMeta = updateReportFragment.getString(R.string.update_report_playlist_meta_format, modeText, statusText, millis > 0L ? AppUtils.formatDateTimeFromMillis(updateReportFragment.requireContext(), millis, 3) : updateReportFragment.getString(R.string.update_report_time_unknown));
                    // The reason is added only for a status other than "success" that has a
                    // non-empty reason. For example, status "failed" with reason "timeout" wraps
                    // the meta text with "timeout".
                    if (!"success".equals(updateReportRunEntity.status) && !TextUtils.isEmpty(updateReportRunEntity.statusReason)) {
                        playlistMeta = updateReportFragment.getString(R.string.update_report_non_success_format, playlistMeta, updateReportRunEntity.statusReason);
                    }
                    playlistMetaText.setText(playlistMeta);
                    updateReportFragment.rowsLayout.addView(playlistView);
                    // Each run's content rows are added right after its playlist header, so
                    // rowsLayout holds a header followed by its rows, then the next header.
                    for (ReportItemLists reportItemLists : (java.util.ArrayList<ReportItemLists>) runState.items) {
                        String string2;
                        String string3;
                        View rowView = LayoutInflater.from(updateReportFragment.requireContext()).inflate(R.layout.view_update_report_row_runtime, updateReportFragment.rowsLayout, false);
                        TextView rowTitleText = rowView.findViewById(R.id.tvUpdateReportRowTitle);
                        TextView rowStatusText = rowView.findViewById(R.id.tvUpdateReportRowStatus);
                        TextView addedText = rowView.findViewById(R.id.tvUpdateReportAdded);
                        TextView deletedText = rowView.findViewById(R.id.tvUpdateReportDeleted);
                        Button btnUpdateReportView = rowView.findViewById(R.id.btnUpdateReportView);
                        UpdateReportContentEntity updateReportContentEntity = reportItemLists.entity;
                        rowTitleText.setText(updateReportFragment.contentTypeLabel(updateReportContentEntity.contentType));
                        addedText.setText(updateReportFragment.getString(R.string.update_report_added_count_format, updateReportFragment.integerFormat.format(updateReportContentEntity.addedCount)));
                        deletedText.setText(updateReportFragment.getString(R.string.update_report_deleted_count_format, updateReportFragment.integerFormat.format(updateReportContentEntity.deletedCount)));
                        string2 = updateReportFragment.statusLabel(updateReportContentEntity.status);
                        // Content rows follow the same rule, except that rows for which
                        // hasEpgIssue is true never get the reason appended.
                        string3 = !UpdateReportFragment.hasEpgIssue(updateReportContentEntity) && !"success".equals(updateReportContentEntity.status) && !TextUtils.isEmpty(updateReportContentEntity.statusReason) ? updateReportFragment.getString(R.string.update_report_non_success_format, string2, updateReportContentEntity.statusReason) : string2;
                        rowStatusText.setText(string3);
                        // The view button passes the fragment, the content entity and the item
                        // lists to ClickDispatcher, whose action is chosen by the constant 24.
                        btnUpdateReportView.setOnClickListener(new ClickDispatcher(updateReportFragment, updateReportContentEntity, reportItemLists, 24));
                        updateReportFragment.rowsLayout.addView(rowView);
                    }
                }
                return;
            case 12:
                WatchlistController watchlistController = (WatchlistController) this.target;
                Long watchlistChange = (Long) value;
                Object selection;
                // The Long value is ignored. An emission only adds the current selection to the
                // watchlist again, and nothing happens when there is no selection.
                if ((selection = watchlistController.selection) != null) {
                    watchlistController.addToWatchlist(selection);
                    return;
                }
                return;
            case 13:
                PlaylistSyncManager2 syncManager = (PlaylistSyncManager2) this.target;
                Boolean syncChange = (Boolean) value;
                // The emitted Boolean is ignored, and pending work is dispatched on every
                // emission.
                syncManager.dispatchPending();
                return;
            case 14:
                ProfileSelectionViewModel profileSelectionViewModel = (ProfileSelectionViewModel) this.target;
                Long profilesChange = (Long) value;
                // The emitted Long is ignored. TaskRunnable action 6 is handed to the view model's
                // executor instead of running inside onChanged.
                profileSelectionViewModel.executor.execute(new TaskRunnable(profileSelectionViewModel, 6));
                return;
            default:
                // kinds nothing builds (the TrialManager branch is in SwitchObserverUnbuiltKinds)
                return;
        }
    }
}
