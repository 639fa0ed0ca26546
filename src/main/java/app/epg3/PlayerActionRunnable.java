/*
 * Runs one of many small VideoPlayerActivity actions, picked by the action code given to the
 * constructor, so that one Runnable class can be posted for toasts, playback retries, dialogs and
 * background loads. Several codes show an error toast and finish the activity, and others clear a
 * pending-task field on the activity before acting. Code 1 re-authenticates an Xtream playlist and
 * rebuilds the stream URL, code 24 renews a Stalker session and the default branch loads subtitle
 * candidates; codes 1 and 24 send their results back through postIfAlive or runOnUiThread. Some
 * codes share a body, such as 7 and 20, 12 and 13, and 26 and 27.
 */
package app.epg3;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.common.Player;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wavetvplayer.R;

import app.core.AppUtils;
import app.core.PlaylistUtils;
import app.callbacks2.DialogDismissListener;
import androidx.appcompat.app.AlertDialog;
import app.focus.VodPauseController;
import app.http2.SubtitleServiceHolder;
import app.media.model.SubtitleSource;
import app.playback.DialogStyler;
import app.epg2.LoadCandidatesSuspend;
import app.query.AppProvider;
import app.ratings.SessionHandle;
import app.sports.CheckedChangeListener;
import app.ui.ClickDispatcher;
import ui.DialogUtils;
import app.ui2.SwitchToggleListener;
import stalker.ChannelRef;
import stalker.StalkerSessions;
import stalker.StalkerUtils;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

public final class PlayerActionRunnable implements Runnable {
    /**
     * Selects the branch of run: codes 0 to 28 have their own cases, and any other value loads
     * subtitle candidates.
     */
    public final int action;
    public final VideoPlayerActivity activity;

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                Toast.makeText(activity, "URL de fallback invalide", Toast.LENGTH_LONG).show();
                activity.finish();
                return;
            case 1:
                try {
                    // With playlistId -1 there is no playlist to look up, so the authentication
                    // error is posted without querying the database.
                    if (activity.playlistId == -1L) {
                        activity.postIfAlive(new VideoPlayerValueTask(activity, R.string.toast_erreur_dauthentification, 5));
                    } else {
                        PlaylistEntity playlist = AppDatabase.getInstance(activity.getApplicationContext()).playlistDao().findByKey(activity.playlistId);
                        // Only playlists that isXtreamPlaylist accepts are re-authenticated here;
                        // any other gets the same authentication error.
                        if (!AppUtils.isXtreamPlaylist(playlist)) {
                            activity.postIfAlive(new VideoPlayerValueTask(activity, R.string.toast_erreur_dauthentification, 5));
                        } else {
                            // The URL to rebuild comes from contentTitle, or from the intent's
                            // videoUrl extra when contentTitle is empty.
                            String url = activity.contentTitle;
                            if (TextUtils.isEmpty(url) && activity.getIntent() != null) {
                                url = activity.getIntent().getStringExtra("videoUrl");
                            }
                            // The session is closed after the URL work whether that work returns
                            // or throws.
                            SessionHandle session = app.util.AppUtils.fetchPlaylistJson(activity.getApplicationContext(), playlist, 15L);
                            try {
                                String resolvedUrl;
                                // Series episodes with an episodeId use seriesUrl with the
                                // container extension from the current episode or, failing that,
                                // the intent; films with a positive filmId use movieUrl with the
                                // film's studio; anything else goes through resolveStreamUrl.
                                if (activity.isSeries && !TextUtils.isEmpty(activity.episodeId)) {
                                    String extension = null;
                                    EpisodeEntity episode = activity.currentEpisode;
                                    if (episode != null) {
                                        extension = episode.containerExtension;
                                    } else if (activity.getIntent() != null) {
                                        extension = activity.getIntent().getStringExtra("container_extension");
                                    }
                                    resolvedUrl = PlaylistUtils.seriesUrl(activity.getApplicationContext(), activity.playlistId, url, activity.episodeId, extension);
                                } else if (activity.filmId > 0) {
                                    FilmEntity film = activity.film;
                                    resolvedUrl = PlaylistUtils.movieUrl(activity.getApplicationContext(), activity.playlistId, url, activity.filmId, film != null ? film.studio : null);
                                } else {
                                    resolvedUrl = PlaylistUtils.resolveStreamUrl(activity.getApplicationContext(), url, activity.playlistId);
                                }
                                // An empty resolved URL keeps the original one, so the retry can
                                // still use it when resolution yields nothing.
                                if (!TextUtils.isEmpty(resolvedUrl)) {
                                    url = resolvedUrl;
                                }
                                if (TextUtils.isEmpty(url)) {
                                    activity.postIfAlive(new VideoPlayerValueTask(activity, R.string.toast_echec_de_la_reauthentification, 5));
                                } else {
                                    activity.postIfAlive(new VideoPlaybackTask(activity, url, 8));
                                }
                            } catch (Throwable e) {
                                // The session is still closed on failure, and any error from
                                // closing is attached as suppressed, so the outer handler receives
                                // the original exception.
                                try {
                                    session.close();
                                } catch (Throwable closeError) {
                                    e.addSuppressed(closeError);
                                }
                                throw e;
                            }
                            session.close();
                        }
                    }
                } catch (Exception e) {
                    // Any exception from the lookup, the session or building the URL ends in the
                    // generic re-authentication error.
                    activity.postIfAlive(new VideoPlayerValueTask(activity, R.string.toast_erreur_lors_de_la_rauthentification, 5));
                }
                return;
            case 2:
                Toast.makeText(activity, activity.getString(R.string.toast_missing_video_url), Toast.LENGTH_LONG).show();
                activity.finish();
                return;
            case 3:
                Toast.makeText(activity, activity.getString(R.string.toast_erreur_film_non_trouv), Toast.LENGTH_SHORT).show();
                activity.finish();
                return;
            case 4:
                Toast.makeText(activity, activity.getString(R.string.toast_erreur_lors_du_chargement_du_film), Toast.LENGTH_SHORT).show();
                activity.finish();
                return;
            case 5:
                try {
                    activity.loadSubtitles(false);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.CustomDialogTheme);
                    View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_audio_passthrough, null);
                    Switch passthroughSwitch = (Switch) dialogView.findViewById(R.id.switch_audio_passthrough);
                    TextView warningText = (TextView) dialogView.findViewById(R.id.text_passthrough_warning);
                    View toggleContainer = dialogView.findViewById(R.id.container_passthrough_toggle);
                    View warningContainer = dialogView.findViewById(R.id.container_passthrough_warning);
                    // The switch starts at the stored passthrough setting, and the warning text
                    // depends on that setting, the audio capabilities and fromIntentFlag.
                    boolean passthroughEnabled = activity.audioPassthroughEnabled;
                    passthroughSwitch.setChecked(passthroughEnabled);
                    warningText.setText((!passthroughEnabled || activity.audioCapabilities == null || activity.fromIntentFlag) ? R.string.audio_passthrough_warning_text : R.string.audio_passthrough_status_not_supported);
                    passthroughSwitch.setEnabled(true);
                    // The switch itself takes no clicks and no focus: the container around it
                    // takes focus and toggles it through SwitchToggleListener, and
                    // CheckedChangeListener reacts to the change with the warning text.
                    passthroughSwitch.setClickable(false);
                    passthroughSwitch.setFocusable(false);
                    passthroughSwitch.setFocusableInTouchMode(false);
                    passthroughSwitch.setOnCheckedChangeListener(new CheckedChangeListener(activity, warningText, 8));
                    if (toggleContainer != null) {
                        toggleContainer.setOnClickListener(new SwitchToggleListener(passthroughSwitch, 2));
                        toggleContainer.setEnabled(true);
                    }
                    alertDialogBuilder.setView(dialogView);
                    AlertDialog dialog = alertDialogBuilder.create();
                    // The dialog is set up without a show listener; Cancel dismisses it and OK
                    // hands the activity, the switch and the dialog to ClickDispatcher.
                    DialogUtils.setupDialog(dialog, null);
                    Button cancelButton = (Button) dialogView.findViewById(R.id.btn_cancel);
                    Button okButton = (Button) dialogView.findViewById(R.id.btn_ok);
                    if (cancelButton != null) {
                        cancelButton.setOnClickListener(new DialogDismissListener(dialog, 14));
                    }
                    if (okButton != null) {
                        okButton.setOnClickListener(new ClickDispatcher(activity, passthroughSwitch, dialog, 22));
                    }
                    dialog.show();
                    DialogStyler.styleTitleText((TextView) dialogView.findViewById(R.id.textAudioPassthroughDialogTitle));
                    DialogStyler.padCompactRow(toggleContainer);
                    DialogStyler.padCompactRow(warningContainer);
                    if (toggleContainer != null) {
                        toggleContainer.requestFocus();
                    }
                    activity.updateControls();
                } catch (Exception e) {
                    // The dialog is optional; failures are ignored.
                }
                // Runs whether or not the dialog was built, so the controls still hide on
                // schedule.
                activity.scheduleAutoHide();
                return;
            case 6:
                VideoPlayerActivity.toggleAutoPlay(activity);
                return;
            case 7: {
                VodPauseController vodPauseController = activity.loadingHelper;
                if (vodPauseController != null) {
                    vodPauseController.onPlayPauseChanged();
                }
                return;
            }
            case 8:
                PlaylistUtils.showToast(activity, R.string.toast_lecture_automatique_de_l_episode_suivant, activity, 0);
                return;
            case 9:
                // In picture-in-picture mode the controls are left as they are.
                if (!activity.isInPipMode()) {
                    activity.hideControls();
                    if (activity.playerView.isShown()) activity.playerView.requestFocus();
                }
                return;
            case 10: {
                // The activity's reference to this pending task is cleared before the player is
                // checked.
                activity.progressTask = null;
                Player player = activity.player;
                // seek_resume is reported only while the player is both playing and in
                // STATE_READY.
                if (player != null && player.isPlaying() && activity.player.getPlaybackState() == Player.STATE_READY) {
                    activity.reportPauseEvent("seek_resume");
                }
                return;
            }
            case 11:
                // Clears the pending switch task before retrying playback with the
                // first-frame-timeout reason.
                activity.pendingSwitchTask = null;
                activity.tryPlayback("first-frame-timeout", true, false);
                return;
            case 12:
                activity.updateControls();
                return;
            case 13:
                activity.updateControls();
                return;
            case 14:
                PlaylistUtils.showToast(activity, R.string.toast_erreur_donnees_de_lepisode_introuvables, activity, 1);
                return;
            case 15:
                activity.finish();
                return;
            case 16:
                PlaylistUtils.showToast(activity, R.string.toast_episode_url_unavailable, activity, 1);
                return;
            case 17:
                PlaylistUtils.showToast(activity, R.string.toast_erreur_lors_du_chargement_de_lpisode, activity, 0);
                return;
            case 18: {
                // While hasEpisodeMenu is set the anchor view is left as it is; otherwise it is
                // hidden and its horizontal offset is reset to 0.
                if (activity.hasEpisodeMenu) {
                    return;
                }
                View view = activity.anchorView;
                if (view != null) {
                    view.setVisibility(View.GONE);
                    activity.anchorView.setTranslationX(0.0f);
                }
                return;
            }
            case 19:
                Toast.makeText(activity, activity.getString(R.string.toast_video_codec_not_supported), Toast.LENGTH_LONG).show();
                activity.finish();
                return;
            case 20: {
                VodPauseController vodPauseController = activity.loadingHelper;
                if (vodPauseController != null) {
                    vodPauseController.onPlayPauseChanged();
                }
                return;
            }
            case 21:
                // Clears the retry reference before reloading the episode metadata.
                activity.retryRunnable = null;
                activity.loadEpisodeMetadata();
                return;
            case 22:
                if (!activity.isFinishing()) {
                    activity.restorePlaybackSpeed();
                }
                return;
            case 23:
                // Skipped once the activity is finishing or destroyed.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.showAdvancedOptionsDialog(R.id.container_audio_delay);
                }
                return;
            case 24: {
                // Prefers contentTitle when it is a Stalker URL and otherwise uses the intent's
                // videoUrl extra; a URL that is not a Stalker URL is turned into an exception, so
                // it takes the same failure path as a session error.
                String url = StalkerUtils.isStalkerUrl(activity.contentTitle) ? activity.contentTitle : activity.getIntent().getStringExtra("videoUrl");
                try {
                    if (!StalkerUtils.isStalkerUrl(url)) {
                        throw new IllegalStateException("Missing Stalker playback reference");
                    }
                    ChannelRef reference = StalkerUtils.parseReference(Uri.parse(url));
                    // The session for the playlist named in the parsed reference is ensured before
                    // playback starts on the UI thread; any failure runs VideoPlayerActionTask
                    // mode 6 there instead.
                    StalkerSessions.getClient(activity.getApplicationContext(), reference.playlistId).ensureSession();
                    activity.runOnUiThread(new VideoPlaybackTask(activity, url, 9));
                } catch (Exception e) {
                    activity.runOnUiThread(new VideoPlayerActionTask(activity, 6));
                }
                return;
            }
            case 25:
                VideoPlayerActivity.refreshThemeColors(activity);
                return;
            case 26:
                if (activity.player != null && activity.subtitleRestorePending) {
                    activity.applySavedSubtitle();
                }
                return;
            case 27:
                if (activity.player != null && activity.subtitleRestorePending) {
                    activity.applySavedSubtitle();
                }
                return;
            case 28:
                activity.startEpisodeFromIntent();
                return;
            default:
                try {
                    // Gets the subtitle source from the application's service provider and loads
                    // candidates by blocking on the LoadCandidatesSuspend coroutine; a failure
                    // inside the coroutine counts as an empty result.
                    SubtitleSource source = (SubtitleSource) ((AppServices) (SubtitleServiceHolder) AppProvider.from(activity.getApplicationContext())).channels.get();
                    List candidates;
                    try {
                        LoadCandidatesSuspend loadCandidates = new LoadCandidatesSuspend(source, null, 1);
                        candidates = (List) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, loadCandidates);
                    } catch (Throwable e) {
                        candidates = CollectionsKt.emptyList();
                    }
                    // Only a non-empty result replaces cachedCandidates, copied into a new
                    // ArrayList; an empty or null result keeps the previous list.
                    if (candidates != null && !candidates.isEmpty()) {
                        activity.cachedCandidates = new ArrayList<>(candidates);
                    }
                } catch (Exception e) {
                    // Keep the previous candidates on failure.
                } finally {
                    // Reset in finally, so the loading flag clears after success, after an empty
                    // result and after a failure alike.
                    activity.candidatesLoading = false;
                }
                return;
        }
    }

    public PlayerActionRunnable(VideoPlayerActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }
}
