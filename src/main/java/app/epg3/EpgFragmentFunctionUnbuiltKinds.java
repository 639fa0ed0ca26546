// Kinds of EpgFragmentFunction that nothing in this tree builds (8: the guide's selection, reading a guideState.selection that the guide screen has not, among them) and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.media3.common.Format;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.ProgramGuideFragment;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.ui.dialogs.TechnicalDiagnosticsRowsView;
import com.albevo.wavetvplayer.R;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import app.sports.ClickDispatcher;
import androidx.appcompat.app.AlertDialog;
import app.net.RendererFactories;
import app.core.PlayerSettings;
import common.ChoiceDialog;
import android.widget.Toast;
import app.diagnostics.BitrateEstimator;
import app.diagnostics.DiagnosticsReportTask;
import app.diagnostics.PlayerDiagnostics;
import app.ui2.DialogKeyListener;
import ui.DialogUtils;
import app.ui2.PassthroughStatusListener;
import app.ui2.SwitchToggleListener;
import app.recording.FocusOnShowListener;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;
import app.callbacks2.DialogDismissListener;
import app.playback.PlayerAdvancedOptions;
import app.playback.OverlayHolder;
import app.playback.DialogStyler;
import player.MultiScreenState;
import app.playback.PlaylistPanelController;
import app.playback.PendingSeekRunnable;
import app.playback.PlayerOverlayViews;
import player.StreamInfo;
import app.playback.SwitchToggleRunnable;
import stats.StreamStats;
import app.sync3.PlaylistLinkStore;
import app.ui.ActionQueueHolder;

/**
 * Runs one fragment action chosen by action. Cases 24 to 28 and the default branch return a
 * Boolean that says whether the request was handled. Case 8 returns the guide's selection, and the
 * other cases return Unit.INSTANCE.
 */
public final class EpgFragmentFunctionUnbuiltKinds implements Function0 {
    public final int action;
    public final EpgFragment fragment;

    public EpgFragmentFunctionUnbuiltKinds(EpgFragment fragment, int i) {
        this.action = i;
        this.fragment = fragment;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        boolean result;
        // Any action value that is not listed, such as 0 or 30, falls into the default branch,
        // which opens the auto framerate dialog.
        switch (this.action) {
            case 8: {
                ProgramGuideFragment guide = this.fragment;
                return guide.guideState.selection;
            }
            case 3: {
                EpgFragment fragment = this.fragment;
                MultiScreenState multiScreenState = fragment.multiScreenState;
                // The selected screen is used only when multi-screen is on and the index is below
                // min(4, screen count); otherwise the value is -1. Example: with 3 screens and
                // selectedIndex 3, min(4, 3) = 3, and 3 >= 3 gives -1, so nothing opens. With
                // selectedIndex 2, screen 2 opens.
                int min = (!multiScreenState.enabled || multiScreenState.selectedIndex >= Math.min(4, multiScreenState.screens.size())) ? -1 : multiScreenState.selectedIndex;
                if (min >= 0) {
                    // Index 2 or higher first shows a low-memory warning on a low-RAM device or
                    // one whose memory class is at most 256 MB. The screen opens whether or not
                    // the warning is shown.
                    if (min >= 2) {
                        Context context = fragment.getContext();
                        if (context != null) {
                            // "activity" is the ACTIVITY_SERVICE name. The instanceof check turns
                            // any other result into null, which skips the warning.
                            Object systemService = context.getSystemService("activity");
                            ActivityManager activityManager = systemService instanceof ActivityManager ? (ActivityManager) systemService : null;
                            if (activityManager != null && (activityManager.isLowRamDevice() || activityManager.getMemoryClass() <= 256)) {
                                Context context2 = fragment.getContext();
                                if (context2 != null) {
                                    // 0 is Toast.LENGTH_SHORT.
                                    Toast.makeText(context2, R.string.player_multi_screen_warning_low_device, 0).show();
                                }
                            }
                        }
                    }
                    fragment.openMultiScreen(min);
                }
                return Unit.INSTANCE;
            }
            case 4: {
                EpgFragment fragment = this.fragment;
                // The playlist picker is offered only when canPickPlaylist allows it.
                if (fragment.canPickPlaylist()) {
                    Iterable iterable = (Iterable) fragment.playlists;
                    ArrayList arrayList = new ArrayList();
                    for (Object item : iterable) {
                        // Entries with playlistId -1 are left out. Example: ids [-1, 5] give a
                        // picker with one entry, and ids [-1] give an empty list, which opens the
                        // playlist setup with true instead of the picker.
                        if (((PlaylistEntity) item).playlistId != -1L) {
                            arrayList.add(item);
                        }
                    }
                    if (arrayList.isEmpty()) {
                        fragment.openPlaylistSetup(true);
                    } else {
                        fragment.showPlaylistPicker(arrayList);
                    }
                }
                return Unit.INSTANCE;
            }
            case 6: {
                EpgFragment fragment = this.fragment;
                // Playback is stopped before its state is reset and every selection, preview,
                // catch-up item and recording item is cleared. refreshUi runs last, so the UI
                // reads the cleared values.
                fragment.stopPlayback();
                fragment.getPlaybackViewModel().resetState();
                fragment.setSelectedChannel(null);
                fragment.selectedProgram = null;
                fragment.selectedEvent = null;
                fragment.setPreview(null, null);
                fragment.setCatchupItem(null);
                fragment.setRecordingItem(null);
                fragment.refreshUi();
                return Unit.INSTANCE;
            }
            case 11: {
                EpgFragment fragment = this.fragment;
                // During a search, the query selection gets 21. Otherwise back handling is tried
                // first, and only when it is not handled is function 20 queued for idle time. Case
                // 15 follows the same steps but queues 21.
                if (fragment.searchActive) {
                    fragment.performSearchQuerySelection(21);
                } else if (!fragment.handleBackPressed()) {
                    fragment.runWhenIdle(new EpgFragmentFunction(fragment, 20));
                }
                return Unit.INSTANCE;
            }
            case 12: {
                EpgFragment fragment = this.fragment;
                // Both the pending work and the focus request are cleared under the same key,
                // "navigatorParentalUnlock".
                fragment.cancelPending("navigatorParentalUnlock");
                fragment.clearFocusRequest("navigatorParentalUnlock");
                return Unit.INSTANCE;
            }
            case 13: {
                EpgFragment fragment = this.fragment;
                // Runs only when a grid refresh is pending and the view mode is GRID. It clears
                // the pending flag, the retry count and the loading flag.
                if (fragment.gridRefreshPending && fragment.viewMode == ViewMode.GRID) {
                    fragment.gridRefreshPending = false;
                    fragment.gridRetryCount = 0;
                    fragment.gridLoading = false;
                    // The selection is restored only when a restore is pending, an item is
                    // selected and the grid controller is ready. selectionRestored is set before
                    // restoreSelection is called.
                    if (fragment.restoreSelectionPending && fragment.selectedItem != null && fragment.getGridController().isReady()) {
                        fragment.selectionRestored = true;
                        fragment.restoreSelection();
                    }
                    if (fragment.scrollPending && fragment.autoScrollEnabled) {
                        // Scrolls to the current time with true and 2, but only when a scroll is
                        // pending and auto-scroll is on.
                        ProgramGuideFragment.scrollToNow(fragment, true, 2);
                    }
                    // Both pending flags are cleared whether or not they were acted on, so a later
                    // run does nothing for them unless they are set again.
                    fragment.restoreSelectionPending = false;
                    fragment.scrollPending = false;
                    // The focus lock is released only when a release was pending; otherwise
                    // focusLocked keeps its value.
                    if (fragment.focusLockPending) {
                        fragment.focusLockPending = false;
                        fragment.focusLocked = false;
                    }
                }
                return Unit.INSTANCE;
            }
            case 14: {
                this.fragment.applyPendingFocus();
                return Unit.INSTANCE;
            }
            case 15: {
                EpgFragment fragment = this.fragment;
                if (fragment.searchActive) {
                    fragment.performSearchQuerySelection(21);
                } else if (!fragment.handleBackPressed()) {
                    fragment.runWhenIdle(new EpgFragmentFunction(fragment, 21));
                }
                return Unit.INSTANCE;
            }
            case 16: {
                EpgFragment fragment = this.fragment;
                OverlayHolder session = fragment.overlayHolder;
                // With no session or no overlay views, the playlist panel is shown.
                PlayerOverlayViews overlay = session != null ? (PlayerOverlayViews) session.overlayHolder : null;
                if (overlay != null) {
                    // The result of getClass() is not used; the call throws NullPointerException
                    // when overlayHelper is null, before the static check runs.
                    fragment.overlayHelper.getClass();
                    // When the panel is already visible, focus moves to the playlists instead. If
                    // the list view is found, a posted EpgRefocusRunnable of kind 8 does this
                    // after the current UI work; otherwise focusPlaylists is called directly.
                    if (PlaylistPanelController.isPanelVisible(overlay)) {
                        View panel = overlay.channelNavigatorPanel;
                        RecyclerView recyclerView = panel != null ? (RecyclerView) panel.findViewById(R.id.playlistsRecyclerView) : null;
                        if (recyclerView != null) {
                            recyclerView.post(new EpgRefocusRunnable(fragment, 8));
                        } else {
                            fragment.focusPlaylists();
                        }
                    } else {
                        fragment.showPlaylistPanel();
                    }
                } else {
                    fragment.showPlaylistPanel();
                }
                return Unit.INSTANCE;
            }
            case 24: {
                EpgFragment fragment = this.fragment;
                OverlayHolder session = fragment.overlayHolder;
                // Returns false while there is no session, the session is hidden or multi-screen
                // is on. Once an activity exists the result is true, even when the theme dialog is
                // already showing and is not opened again.
                if (session == null || !session.visible || fragment.multiScreenState.enabled) {
                    result = false;
                } else {
                    FragmentActivity activity = fragment.getActivity();
                    if (activity != null) {
                        Dialog dialog = fragment.themeDialog;
                        if (dialog == null || !dialog.isShowing()) {
                            // The choice dialog is given its title and a FocusAction of kind 2.
                            ChoiceDialog.show(activity, fragment.getString(R.string.prefs_theme_choice_title), new FocusAction(fragment, 2));
                        }
                        result = true;
                    } else {
                        result = false;
                    }
                }
                return Boolean.valueOf(result);
            }
            case 25: {
                EpgFragment fragment = this.fragment;
                OverlayHolder session = fragment.overlayHolder;
                result = false;
                // Case 25 builds the aspect-ratio dialog, which needs a visible session with
                // multi-screen off, a context, overlay views and a player view. If any of these is
                // missing, the result stays false.
                if (session != null && session.visible && !fragment.multiScreenState.enabled) {
                    Context context = fragment.getContext();
                    if (context != null) {
                        OverlayHolder currentSession = fragment.overlayHolder;
                        PlayerOverlayViews overlay = currentSession != null ? (PlayerOverlayViews) currentSession.overlayHolder : null;
                        if (overlay != null) {
                            PlayerView playerView = overlay.playerView;
                            if (playerView != null) {
                                String[] strArr = {
                                        fragment.getString(R.string.dialog_adapter_conserver_ratio),
                                        fragment.getString(R.string.dialog_remplir_ecran),
                                        fragment.getString(R.string.dialog_hauteur_fixe),
                                        fragment.getString(R.string.dialog_largeur_fixe)
                                };
                                int resizeMode = playerView.getResizeMode();
                                // Position of the current resize mode in the options above
                                int checkedItem;
                                // Media3 resize modes are FIT 0, FIXED_WIDTH 1, FIXED_HEIGHT 2,
                                // FILL 3 and ZOOM 4. So 1 checks row 3, 2 checks row 2 and 3
                                // checks row 1, while 0, 4 and any other value check row 0.
                                if (resizeMode == 1) {
                                    checkedItem = 3;
                                } else if (resizeMode == 2) {
                                    checkedItem = 2;
                                } else if (resizeMode == 3) {
                                    checkedItem = 1;
                                } else {
                                    checkedItem = 0;
                                }
                                AlertDialog.Builder builder = DialogUtils.builder(context);
                                builder.setTitle(R.string.dialog_settings_aspect_ratio);
                                // A choice is passed to a MultiDialogClickListener of kind 20
                                // together with the player view.
                                builder.setSingleChoiceItems(strArr, checkedItem, new androidx.media3.ui.MultiDialogClickListener(fragment, playerView, 20));
                                AlertDialog dialog = DialogUtils.create(builder.setButton(R.string.btn_fermer, new ClickDispatcher(fragment, 6)), null);
                                // The dismiss is handled by a DialogDismissCallback of kind 6.
                                DialogUtils.setOnDismiss(dialog, new DialogDismissCallback(fragment, 6));
                                dialog.show();
                                // The list is read after show(), because AlertDialog creates its
                                // list view when it is first shown. The posted runnable then
                                // applies the checked row once that list has been laid out.
                                View listView = dialog.getListView();
                                if (listView != null) {
                                    listView.post(new DialogListSelectionRunnable(dialog, checkedItem, 1));
                                }
                                result = true;
                            }
                        }
                    }
                }
                return Boolean.valueOf(result);
            }
            case 26: {
                EpgFragment fragment = this.fragment;
                OverlayHolder session = fragment.overlayHolder;
                StreamInfo streamInfo;
                FragmentActivity activity;
                ExoPlayer exoPlayer;
                // Needs a visible session, an activity, a current stream and a player; otherwise
                // the result is false. Past this check the result is true, even when the dialog
                // cannot be shown or building it fails.
                if (session != null && session.visible && (activity = fragment.getActivity()) != null
                        && (streamInfo = (StreamInfo) fragment.getPlaybackViewModel().currentStream.getValue()) != null
                        && (exoPlayer = fragment.player) != null) {
                    StreamStats streamStats = fragment.streamStats;
                    Float frameRate = streamStats != null ? Float.valueOf(streamStats.frameRate) : null;
                    // The frame rate is kept only when stats exist and the rate is positive. A
                    // rate of 0 or NaN fails the > 0 test and becomes null.
                    if (frameRate == null || !(frameRate.floatValue() > 0.0f)) {
                        frameRate = null;
                    }
                    PlayerDiagnostics diagnostics = fragment.diagnostics;
                    String label = streamInfo.sourceLabel;
                    // A blank source label is passed on as null.
                    if (label == null || StringsKt.isBlank(label)) {
                        label = null;
                    }
                    long playlistId = streamInfo.playlistId;
                    PlaybackResumer closeAction = new PlaybackResumer(fragment);
                    diagnostics.getClass();
                    // When the activity is not usable, nothing is built, but the result is still
                    // true.
                    if (PlayerDiagnostics.isActivityUsable(activity)) {
                        try {
                            // Any diagnostics dialog that is already open is dismissed before the
                            // new one is built.
                            diagnostics.dismissDialog();
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialogTheme);
                            View content = activity.getLayoutInflater().inflate(R.layout.dialog_player_diagnostics, null);
                            // One-element arrays such as captureStarted, closing, active,
                            // refreshTask and refreshRunning act as shared mutable cells. The
                            // listeners and the report task built below all hold the same array,
                            // so they see each other's changes.
                            boolean[] captureStarted = {diagnostics.setPlayer(exoPlayer)};
                            diagnostics.resetStats(true);
                            Format videoFormat = exoPlayer.getVideoFormat();
                            if (videoFormat != null) {
                                diagnostics.lastVideoFormat = videoFormat;
                            }
                            Format audioFormat = exoPlayer.getAudioFormat();
                            if (audioFormat != null) {
                                diagnostics.lastAudioFormat = audioFormat;
                            }
                            // 0 is media3's unset audio session id, so a 0 keeps the previously
                            // stored id.
                            int audioSessionId = exoPlayer.getAudioSessionId();
                            if (audioSessionId != 0) {
                                diagnostics.audioSessionId = audioSessionId;
                            }
                            TechnicalDiagnosticsRowsView summaryRows = (TechnicalDiagnosticsRowsView) content.findViewById(R.id.text_diagnostics_summary);
                            TechnicalDiagnosticsRowsView videoRows = (TechnicalDiagnosticsRowsView) content.findViewById(R.id.text_diagnostics_video);
                            TechnicalDiagnosticsRowsView audioRows = (TechnicalDiagnosticsRowsView) content.findViewById(R.id.text_diagnostics_audio);
                            TechnicalDiagnosticsRowsView streamRows = (TechnicalDiagnosticsRowsView) content.findViewById(R.id.text_diagnostics_stream);
                            TechnicalDiagnosticsRowsView deviceRows = (TechnicalDiagnosticsRowsView) content.findViewById(R.id.text_diagnostics_device);
                            TechnicalDiagnosticsRowsView playerRows = (TechnicalDiagnosticsRowsView) content.findViewById(R.id.text_diagnostics_player);
                            TechnicalDiagnosticsRowsView networkRows = (TechnicalDiagnosticsRowsView) content.findViewById(R.id.text_diagnostics_network);
                            View supportSection = content.findViewById(R.id.diagnostics_support_section);
                            TextView qrCaption = (TextView) content.findViewById(R.id.text_support_qr_caption);
                            ImageView qrImage = (ImageView) content.findViewById(R.id.image_support_qr);
                            Button button = (Button) content.findViewById(R.id.btn_close_diagnostics);
                            // The two arrays are paired by position, with eight headers and eight
                            // pages; header i selects page i. Network comes before device in both
                            // arrays, so the pairs still line up.
                            androidx.recyclerview.widget.KindStateHolder tabsController = androidx.recyclerview.widget.KindStateHolder.bindTabs(content, R.id.diagnostics_tabs_scroll, new int[]{R.id.text_diagnostics_summary_header, R.id.text_diagnostics_video_header, R.id.text_diagnostics_audio_header, R.id.text_diagnostics_stream_header, R.id.text_diagnostics_network_header, R.id.text_diagnostics_device_header, R.id.text_diagnostics_player_header, R.id.text_diagnostics_support_header}, new int[]{R.id.page_diagnostics_summary, R.id.page_diagnostics_video, R.id.page_diagnostics_audio, R.id.page_diagnostics_stream, R.id.page_diagnostics_network, R.id.page_diagnostics_device, R.id.page_diagnostics_player, R.id.page_diagnostics_support});
                            if (tabsController != null) {
                                // The close button is given to the tab controller, and a key
                                // listener built from that controller is attached to the button.
                                tabsController.b = button;
                                if (button != null) {
                                    button.setOnKeyListener(new ActionQueueHolder(tabsController, 13));
                                }
                                tabsController.showSelectedTab();
                            }
                            if (supportSection != null) {
                                // 4 is View.INVISIBLE: the support section, its caption and the QR
                                // image start hidden but keep their place in the layout.
                                supportSection.setVisibility(4);
                            }
                            if (qrCaption != null) {
                                qrCaption.setText(activity.getString(R.string.diagnostics_qr_caption));
                                qrCaption.setVisibility(4);
                            }
                            if (qrImage != null) {
                                qrImage.setVisibility(4);
                            }
                            // The dialog is recorded in infoDialog so the teardown below can clear
                            // it, but only if it is still this dialog.
                            AlertDialog diagnosticsDialog = DialogUtils.createFromBuilder(builder.setView(content), new TechnicalInfoDismissListener(button, tabsController, 1));
                            diagnostics.infoDialog = diagnosticsDialog;
                            boolean[] closing = {false};
                            boolean[] active = {true};
                            Handler handler = new Handler(Looper.getMainLooper());
                            Runnable[] refreshTask = new Runnable[1];
                            boolean[] refreshRunning = {false};
                            ExecutorService executor = Executors.newSingleThreadExecutor();
                            // Building this context from a copy of the activity configuration with
                            // an English locale means that resources read through it resolve to
                            // English.
                            Locale locale = Locale.ENGLISH;
                            Context localizedContext;
                            if (locale == null) {
                                localizedContext = activity;
                            } else {
                                Configuration configuration = new Configuration(activity.getResources().getConfiguration());
                                configuration.setLocale(locale);
                                configuration.setLocales(new LocaleList(locale));
                                localizedContext = activity.createConfigurationContext(configuration);
                            }
                            // The link store is checked only for a positive playlist id; 0 or a
                            // negative id counts as not linked.
                            boolean linked = playlistId > 0L && new PlaylistLinkStore(activity, 0).isLinked(playlistId);
                            if (button != null) {
                                button.setOnClickListener(new DialogDismissListener(diagnosticsDialog, 17));
                            }
                            diagnosticsDialog.setOnKeyListener(new DialogKeyListener(diagnostics, closing, 5));
                            // The dismiss listener is given the shared cells, the handler, the
                            // executor, the player and the PlaybackResumer created above.
                            DialogUtils.setOnDismiss(diagnosticsDialog, new app.diagnostics.DialogDismissListener(diagnostics, active, qrImage, supportSection, diagnosticsDialog, refreshTask, handler, executor, captureStarted, exoPlayer, closeAction, closing));
                            DiagnosticsReportTask task = new DiagnosticsReportTask(diagnostics, active, activity, diagnosticsDialog, exoPlayer, label, linked, frameRate, summaryRows, videoRows, audioRows, streamRows, deviceRows, playerRows, networkRows, refreshRunning, localizedContext, executor, handler, supportSection, qrCaption, qrImage);
                            Dialog dialog = diagnosticsDialog;
                            // The task is stored after it is built. The refreshTask array was
                            // created before the dismiss listener, so the listener holds the same
                            // cell and can reach the task.
                            refreshTask[0] = task;
                            // The activity is checked again after setup. If it is no longer
                            // usable, the player capture is released (only if it started), the
                            // stats are reset, the executor is stopped and infoDialog is cleared,
                            // all without showing the dialog.
                            if (!PlayerDiagnostics.isActivityUsable(activity)) {
                                if (captureStarted[0]) {
                                    diagnostics.releasePlayer(exoPlayer);
                                }
                                diagnostics.resetStats(true);
                                executor.shutdownNow();
                                if (diagnostics.infoDialog == dialog) {
                                    diagnostics.infoDialog = null;
                                }
                            } else {
                                dialog.show();
                                if (dialog.isShowing()) {
                                    // The bitrate tracker is bound only when the dialog is
                                    // actually showing. It is released first, then attached to
                                    // this player as an analytics listener.
                                    BitrateEstimator listener = diagnostics.bitrateTracker;
                                    listener.release();
                                    listener.player = exoPlayer;
                                    exoPlayer.addAnalyticsListener(listener);
                                }
                                // The first refresh runs on the dialog window's next animation
                                // frame, or through the main-thread handler when there is no
                                // window.
                                View decorView = dialog.getWindow() != null ? dialog.getWindow().getDecorView() : null;
                                if (decorView != null) {
                                    decorView.postOnAnimation(refreshTask[0]);
                                } else {
                                    handler.post(refreshTask[0]);
                                }
                            }
                        } catch (Exception e) {
                            diagnostics.bitrateTracker.release();
                            if (PlayerDiagnostics.isActivityUsable(activity)) {
                                Toast.makeText(activity, R.string.dialog_diagnostics_clipboard_error, 0).show();
                            }
                        }
                    }
                    result = true;
                } else {
                    result = false;
                }
                return Boolean.valueOf(result);
            }
            case 27: {
                EpgFragment fragment = this.fragment;
                OverlayHolder session = fragment.overlayHolder;
                FragmentActivity activity;
                Context context;
                if (session != null && session.visible && !fragment.multiScreenState.enabled
                        && (activity = fragment.getActivity()) != null && (context = fragment.getContext()) != null) {
                    // The application context is preferred for reading the settings and the
                    // passthrough support; the fragment context is used only when none is
                    // returned.
                    Context applicationContext = context.getApplicationContext();
                    if (applicationContext != null) {
                        context = applicationContext;
                    }
                    View content = LayoutInflater.from(activity).inflate(R.layout.dialog_audio_passthrough, null);
                    Switch passthroughSwitch = (Switch) content.findViewById(R.id.switch_audio_passthrough);
                    TextView warningText = (TextView) content.findViewById(R.id.text_passthrough_warning);
                    View toggleContainer = content.findViewById(R.id.container_passthrough_toggle);
                    View warningContainer = content.findViewById(R.id.container_passthrough_warning);
                    View btnCancel = (Button) content.findViewById(R.id.btn_cancel);
                    Button btnOk = (Button) content.findViewById(R.id.btn_ok);
                    // If any core view of the layout is missing, a message is shown and focus is
                    // restored without opening a dialog. The result is still true.
                    if (passthroughSwitch == null || warningText == null || btnCancel == null || btnOk == null) {
                        fragment.showMessage(R.string.btn_non_disponible);
                        fragment.restoreFocusAfterDialog();
                    } else {
                        // Playback is paused and the player controls are hidden before the dialog
                        // opens.
                        fragment.pausePlayback();
                        OverlayHolder currentSession = fragment.overlayHolder;
                        if (currentSession != null) {
                            PlayerOverlayViews overlay = (PlayerOverlayViews) currentSession.overlayHolder;
                            if (overlay != null) {
                                fragment.bindOverlay(overlay);
                                fragment.showPlayerControls(false);
                            }
                        }
                        boolean isPassthroughEnabled = PlayerSettings.getInstance(context).isAudioPassthroughEnabled();
                        boolean passthroughSupported = RendererFactories.supportsPassthrough(context);
                        passthroughSwitch.setChecked(isPassthroughEnabled);
                        passthroughSwitch.setEnabled(true);
                        // The switch cannot be clicked or focused, so its value changes only
                        // through the toggle container's listener. It stays enabled at full
                        // opacity so it does not look disabled.
                        passthroughSwitch.setClickable(false);
                        passthroughSwitch.setFocusable(false);
                        passthroughSwitch.setFocusableInTouchMode(false);
                        passthroughSwitch.setAlpha(1.0f);
                        // The not-supported text appears only when passthrough is enabled but the
                        // device does not support it. Example: enabled true and supported false
                        // gives that text, and every other combination gives the general warning.
                        warningText.setText((passthroughSupported || !isPassthroughEnabled) ? R.string.audio_passthrough_warning_text : R.string.audio_passthrough_status_not_supported);
                        passthroughSwitch.setOnCheckedChangeListener(new PassthroughStatusListener(warningText, passthroughSupported, 1));
                        if (toggleContainer != null) {
                            toggleContainer.setOnClickListener(new SwitchToggleListener(passthroughSwitch, 1));
                        }
                        btnCancel.setOnClickListener(new EpgMenuClickListener(fragment, 7));
                        AlertDialog dialog = DialogUtils.create(DialogUtils.builder(activity).setView(content), new DialogInitialFocusListener(toggleContainer, btnOk, 1));
                        fragment.passthroughDialog = dialog;
                        // The OK listener gets the switch, the enabled value read when the dialog
                        // opened, and the dialog itself.
                        btnOk.setOnClickListener(new EpgClickListener(fragment, passthroughSwitch, isPassthroughEnabled, dialog));
                        DialogUtils.setOnDismiss(dialog, new DialogDismissCallback(fragment, 2));
                        dialog.show();
                        // Styling is applied after show() and covers the title, the toggle row and
                        // the warning row.
                        DialogStyler.styleTitle((TextView) content.findViewById(R.id.textAudioPassthroughDialogTitle));
                        DialogStyler.styleRow(toggleContainer);
                        DialogStyler.styleRow(warningContainer);
                    }
                    result = true;
                } else {
                    result = false;
                }
                return Boolean.valueOf(result);
            }
            case 28: {
                EpgFragment fragment = this.fragment;
                OverlayHolder session = fragment.overlayHolder;
                // Follows the same rules as the theme choice, but for the selector dialog with an
                // EpgMenuListener of kind 3.
                if (session == null || !session.visible || fragment.multiScreenState.enabled) {
                    result = false;
                } else {
                    FragmentActivity activity = fragment.getActivity();
                    if (activity != null) {
                        Dialog dialog = fragment.selectorDialog;
                        if (dialog == null || !dialog.isShowing()) {
                            ChoiceDialog.show(activity, fragment.getString(R.string.prefs_selector_choice_title), new EpgMenuListener(fragment, 3));
                        }
                        result = true;
                    } else {
                        result = false;
                    }
                }
                return Boolean.valueOf(result);
            }
            default: {
                EpgFragment fragment = this.fragment;
                boolean openedFromMenu = fragment.openedFromMenu;
                PlayerAdvancedOptions controller = fragment.autoFramerateController;
                // Done and close callbacks exist only when opened from the menu. Otherwise the
                // host is cancelled.
                EpgRefocusRunnable doneAction = openedFromMenu ? new EpgRefocusRunnable(fragment, 19) : null;
                EpgRefocusRunnable closeAction = openedFromMenu ? new EpgRefocusRunnable(fragment, 20) : null;
                EpgCallbacks host = controller.host;
                EpgFragment hostFragment = host.fragment;
                // The callbacks and the dismissed flag are reset before canShowOptions runs. A
                // refused or unsupported open therefore leaves no callbacks from an earlier open.
                controller.onDismissAction = null;
                controller.onOptionChanged = null;
                controller.dismissed = false;
                result = false;
                if (controller.canShowOptions()) {
                    Context context = hostFragment.getContext();
                    OverlayHolder session = hostFragment.overlayHolder;
                    PlayerOverlayViews overlay = session != null ? (PlayerOverlayViews) session.overlayHolder : null;
                    if (context != null && overlay != null) {
                        boolean supported;
                        // Frame-rate switching is checked only on API 30 and above. Any exception
                        // while reading the switcher counts as unsupported.
                        if (Build.VERSION.SDK_INT >= 30) {
                            try {
                                FrameRateSwitcher switcher = hostFragment.getDisplayModeHelper().frameRateSwitcher;
                                supported = switcher != null && switcher.isSupported();
                            } catch (Exception e) {
                                supported = false;
                            }
                        } else {
                            supported = false;
                        }
                        if (supported) {
                            hostFragment.bindOverlay(overlay);
                            hostFragment.showPlayerControls(false);
                            // A previous dialog is closed with its dismiss listener removed and
                            // secondDismissEnabled off, so no dismiss listener runs for it. The
                            // flag is turned back on afterwards.
                            AlertDialog previousDialog = controller.secondaryDialog;
                            if (previousDialog != null) {
                                controller.secondDismissEnabled = false;
                                previousDialog.setOnDismissListener(null);
                                previousDialog.dismiss();
                                controller.secondaryDialog = null;
                                controller.secondDismissEnabled = true;
                            }
                            // The done and close actions are installed only after the old dialog
                            // is gone; outside the menu path both are null.
                            controller.onDismissAction = doneAction;
                            controller.onOptionChanged = closeAction;
                            controller.dismissed = false;
                            View content = LayoutInflater.from(context).inflate(R.layout.dialog_auto_framerate, null, false);
                            TextView titleView = (TextView) content.findViewById(R.id.textAutoFramerateDialogTitle);
                            Map registry = DialogUtils.focusedViews;
                            DialogStyler.styleTitle(titleView);
                            PlayerSettings preferences = PlayerSettings.getInstance(context);
                            Switch autoFramerateSwitch = (Switch) content.findViewById(R.id.switch_auto_framerate);
                            Switch switchTopMetadataOverlay = (Switch) content.findViewById(R.id.switch_top_metadata_overlay);
                            View switchContainer = content.findViewById(R.id.container_auto_framerate_switch);
                            View overlayContainer = content.findViewById(R.id.container_top_metadata_overlay);
                            View containerDelay = content.findViewById(R.id.container_auto_framerate_delay);
                            TextView delayValue = (TextView) content.findViewById(R.id.text_auto_framerate_delay_value);
                            View containerOptions = content.findViewById(R.id.container_auto_framerate_delay_options);
                            View option1s = content.findViewById(R.id.option_auto_framerate_delay_1s);
                            View option3s = content.findViewById(R.id.option_auto_framerate_delay_3s);
                            View option5s = content.findViewById(R.id.option_auto_framerate_delay_5s);
                            ImageView check1s = (ImageView) content.findViewById(R.id.check_auto_framerate_delay_1s);
                            ImageView check3s = (ImageView) content.findViewById(R.id.check_auto_framerate_delay_3s);
                            ImageView check5s = (ImageView) content.findViewById(R.id.check_auto_framerate_delay_5s);
                            View btnCancel = (Button) content.findViewById(R.id.btn_cancel);
                            View btnOk = (Button) content.findViewById(R.id.btn_ok);
                            boolean autoFramerateOn = preferences.getTvFramerateMode() != 0;
                            SharedPreferences sharedPreferences = (SharedPreferences) preferences.primary;
                            // The delay defaults to 3000 ms, and only 1000, 3000 and 5000 are
                            // accepted. Example: a stored 2000 becomes 3000.
                            long storedDelay = sharedPreferences.getLong("auto_framerate_switch_delay_ms", 3000L);
                            if (storedDelay != 1000L && storedDelay != 3000L && storedDelay != 5000L) {
                                storedDelay = 3000L;
                            }
                            long[] selectedDelayMs = {storedDelay};
                            boolean[] optionsExpanded = {false};
                            if (autoFramerateSwitch != null) {
                                autoFramerateSwitch.setChecked(autoFramerateOn);
                            }
                            if (switchTopMetadataOverlay != null) {
                                switchTopMetadataOverlay.setChecked(hostFragment.topMetadataOverlayEnabled);
                            }
                            // The delay label and the three check marks start from the stored
                            // value, and the options list starts collapsed (8 is View.GONE).
                            PlayerAdvancedOptions.setDelayOptionState(delayValue, check1s, check3s, check5s, selectedDelayMs[0]);
                            if (containerOptions != null) {
                                containerOptions.setVisibility(8);
                            }
                            PlayerAdvancedOptions.setupClickableItem(switchContainer, new SwitchToggleRunnable(autoFramerateSwitch, 0));
                            PlayerAdvancedOptions.setupClickableItem(overlayContainer, new SwitchToggleRunnable(switchTopMetadataOverlay, 1));
                            // The delay row toggles the options list through the shared
                            // optionsExpanded cell.
                            com.google.firebase.remoteconfig.internal.DispatchCallback toggleOptions = new com.google.firebase.remoteconfig.internal.DispatchCallback(controller, optionsExpanded, containerOptions, option1s, containerDelay, 5);
                            PlayerAdvancedOptions.setupClickableItem(containerDelay, toggleOptions);
                            // Each option row writes its own value (1000, 3000 or 5000 ms) into
                            // selectedDelayMs and updates the same label and check marks.
                            PlayerAdvancedOptions.setupClickableItem(option1s, new PendingSeekRunnable(controller, selectedDelayMs, 1000L, context, delayValue, check1s, check3s, check5s, optionsExpanded, containerOptions, containerDelay));
                            PlayerAdvancedOptions.setupClickableItem(option3s, new PendingSeekRunnable(controller, selectedDelayMs, 3000L, context, delayValue, check1s, check3s, check5s, optionsExpanded, containerOptions, containerDelay));
                            PlayerAdvancedOptions.setupClickableItem(option5s, new PendingSeekRunnable(controller, selectedDelayMs, 5000L, context, delayValue, check1s, check3s, check5s, optionsExpanded, containerOptions, containerDelay));
                            // When the dialog is shown, a FocusOnShowListener built with the
                            // switch container is run.
                            AlertDialog dialog = DialogUtils.create(DialogUtils.builder(context).setView(content), new FocusOnShowListener(switchContainer, 2));
                            controller.secondaryDialog = dialog;
                            controller.secondDismissEnabled = true;
                            if (btnCancel != null) {
                                btnCancel.setOnClickListener(new DialogDismissListener(dialog, 19));
                            }
                            if (btnOk != null) {
                                // OK gets both switches, the preferences, the selected delay cell
                                // and the dialog.
                                btnOk.setOnClickListener(new ClickHandler(controller, autoFramerateSwitch, preferences, selectedDelayMs, switchTopMetadataOverlay, dialog));
                            }
                            DialogUtils.setOnDismiss(dialog, new app.playback.DialogDismissListener(controller, 2));
                            dialog.show();
                        } else {
                            Toast.makeText(context, R.string.auto_framerate_status_not_supported, 0).show();
                            // When switching is unsupported, the menu path continues through its
                            // done action. Otherwise the host is cancelled.
                            if (doneAction != null) {
                                doneAction.run();
                            } else {
                                host.onCancel();
                            }
                        }
                        // True whenever a context and overlay views exist, including the
                        // unsupported path. False when canShowOptions refuses or the context or
                        // overlay views are missing.
                        result = true;
                    }
                }
                return Boolean.valueOf(result);
            }
        }
    }
}
