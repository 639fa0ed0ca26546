// Positions of MultiActionClickListener kind 5 (the guide player's top bar) that nothing in this tree wires: EpgFragment.bindTopBar sets click actions on the guide, multi-screen, rewind, forward and record buttons only. These call members of the full-screen overlay that the guide lacks (showQualityMenu, isReplayAvailable, updateOverlay, isCasting, toggleCastPlayback, showAudioOffsetDialog, showChannelHistory, showFavorites), the replay lambda (sports EpgActionLambda2, set apart) and EpgFragmentAction kinds 5-6 (set apart); set apart as they are, out of the build.
package app.epg3;

import android.view.View;

import android.os.SystemClock;
import androidx.fragment.app.FragmentActivity;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import lastSession.ActionCodes;
import kotlinx.coroutines.Job;
import app.dispatch.ActionDispatcher;
import app.filter.ConfirmDialogListener;
import app.playback.IndexedItem;
import app.playback.OverlayHolder;
import app.playback.PlaybackParams;
import app.playback.PlayerOverlayViews;
import app.playback.SeekHelper;
import app.recording.PlaybackHolder;
import app.recording.PlaybackState;
import app.sports.EpgActionLambda;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wavetvplayer.R;
import app.core.AppUtils;
import coroutines.CoroutineLauncher;

/**
 * Handles top-bar button positions of the guide player: each case reads the fragment from the
 * IndexedItem, and most of them either open a menu or dialog or act on playback, with handled
 * recording whether the click was taken.
 */
public final class MultiActionClickListenerUnbuiltKinds implements View.OnClickListener {
    public final int kind;
    public final Object context;
    public final int position;
    public final Object payload;

    /**
     * The arguments come in a different order from the fields: context, payload, position, then
     * kind.
     */
    public MultiActionClickListenerUnbuiltKinds(Object context, Object payload, int position, int kind) {
        this.kind = kind;
        this.context = context;
        this.payload = payload;
        this.position = position;
    }

    /** Positions of kind 5 that nothing wires (see the header); the build's kind 5 holds 0, 6, 8 and the record button. */
    public final void onClick(IndexedItem indexedItem, EpgRefresher epgRefresher) {
        boolean handled = false;
                // Only positions 1, 2, 3, 5, 7, 9, 10 and 11 have a case; any other position
                // leaves handled false, and epgRefresher is not read.
                switch (indexedItem.position) {
                    case 1:
                        EpgFragment epgFragment2 = indexedItem.item.fragment;
                        // The quality button's id is noted before the menu opens, so focus can go
                        // back to it, and is reset to -1 when no menu is shown.
                        epgFragment2.focusedTopButtonId = R.id.btnQuality;
                        handled = epgFragment2.showQualityMenu();
                        if (!handled) {
                            epgFragment2.focusedTopButtonId = -1;
                            break;
                        }
                        break;
                    case 2:
                        final EpgFragment epgFragment3 = indexedItem.item.fragment;
                        OverlayHolder overlayHolder = epgFragment3.overlayHolder;
                        // Replay acts only while the overlay holder exists and is visible;
                        // otherwise handled stays false.
                        if (overlayHolder != null && overlayHolder.visible) {
                            // A disabled replay state and a channel without replay both show the
                            // same toast and count as handled.
                            if (epgFragment3.replayState.disabled) {
                                epgFragment3.showToast(R.string.replay_not_available);
                                handled = true;
                                break;
                            } else {
                                PlaybackParams playbackParams = (PlaybackParams) epgFragment3.getPlayerViewModel().selectedChannel.getValue();
                                if (playbackParams != null) {
                                    String programTitle = EpgFragment.getProgramTitle(playbackParams);
                                    final long channelId = epgFragment3.currentChannelId;
                                    if (!EpgFragment.isReplayAvailable(playbackParams)) {
                                        epgFragment3.showToast(R.string.replay_not_available);
                                        handled = true;
                                        break;
                                    } else {
                                        long elapsedRealtime = SystemClock.elapsedRealtime();
                                        // Ignore repeated clicks while a replay is starting or within 1.5 s of the last one
                                        if (!epgFragment3.replayStarting && elapsedRealtime - epgFragment3.lastReplayRequestTime >= 1500) {
                                            epgFragment3.lastReplayRequestTime = elapsedRealtime;
                                            epgFragment3.replayStarting = true;
                                            // Removing the pending hide keeps the overlay on
                                            // screen while the replay starts, and the overlay is
                                            // then redrawn from the selected channel read again.
                                            epgFragment3.handler.removeCallbacks(epgFragment3.hideOverlayRunnable);
                                            OverlayHolder overlayHolder2 = epgFragment3.overlayHolder;
                                            if (overlayHolder2 != null) {
                                                PlayerOverlayViews playerOverlayViews = (PlayerOverlayViews) overlayHolder2.overlayHolder;
                                                if (playerOverlayViews != null) {
                                                    PlaybackParams playbackParams2 = (PlaybackParams) epgFragment3.getPlayerViewModel().selectedChannel.getValue();
                                                    if (playbackParams2 != null) {
                                                        epgFragment3.updateOverlay(playerOverlayViews, playbackParams2);
                                                    }
                                                }
                                            }
                                            // The replay runs in a coroutine in the view lifecycle
                                            // scope; its Job is stored on the fragment, and a
                                            // completion callback of kind 19 is attached to it.
                                            Job replayJob = CoroutineLauncher.launch(kotlin.collections.unsigned.CommonHelpers.viewLifecycleScope(epgFragment3), null, new EpgActionLambda(epgFragment3, channelId, playbackParams, programTitle, null), 3);
                                            epgFragment3.replayJob = replayJob;
                                            replayJob.invokeOnCompletion(new EpgJobCompletionCallback(epgFragment3, replayJob, 19));
                                            handled = true;
                                            break;
                                        } else {
                                            handled = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case 3:
                        final EpgFragment epgFragment4 = indexedItem.item.fragment;
                        // The VOD button's action runs through runGuarded with EpgFragmentAction
                        // kind 6, and its result becomes handled.
                        handled = EpgFragment.runGuarded(R.id.btnVOD, epgFragment4, new EpgFragmentAction(epgFragment4, 6));
                        break;
                    case 5:
                        final EpgFragment epgFragment6 = indexedItem.item.fragment;
                        EpgFragmentAction epgFragmentAction2 = new EpgFragmentAction(epgFragment6, 5);
                        // Settings needs a host activity; when the fragment is detached nothing is
                        // shown and handled stays false.
                        FragmentActivity activity2 = epgFragment6.getActivity();
                        if (activity2 != null) {
                            epgFragment6.focusedTopButtonId = R.id.btnSettings;
                            // The premium overlay is titled with the settings dialog title, and
                            // its listener carries EpgFragmentAction kind 5 and the settings
                            // button id so the action can run on confirm.
                            AppUtils.showPremiumOverlay(activity2, epgFragment6.getString(R.string.dialog_settings_title), new ConfirmDialogListener(epgFragment6, epgFragmentAction2, R.id.btnSettings, 6));
                            handled = true;
                            break;
                        }
                        break;
                    case 7:
                        EpgFragment epgFragment8 = indexedItem.item.fragment;
                        // While casting, the cast session is toggled first; only when that is not
                        // done does the local player get paused or resumed.
                        if (epgFragment8.isCasting() ? epgFragment8.toggleCastPlayback(null) : false) {
                            epgFragment8.restartHideTimer(true);
                            handled = true;
                            break;
                        } else {
                            SeekHelper seekHelper2 = epgFragment8.seekHelper;
                            Player player = epgFragment8.player;
                            // Throws NullPointerException when seekHelper is null, before the
                            // player is touched.
                            seekHelper2.getClass();
                            boolean toggled;
                            // Command 1 is Player.COMMAND_PLAY_PAUSE; without a player or that
                            // command, nothing toggles.
                            if (player != null && player.isCommandAvailable(1)) {
                                try {
                                    if (player.isPlaying()) {
                                        player.pause();
                                    } else {
                                        player.setPlayWhenReady(true);
                                        player.play();
                                    }
                                    toggled = true;
                                } catch (RuntimeException unused) {
                                    toggled = false;
                                }
                            } else {
                                toggled = false;
                            }
                            if (toggled) {
                                epgFragment8.restartHideTimer(true);
                                handled = true;
                                break;
                            }
                            break;
                        }
                    case 9:
                        final EpgFragment epgFragment10 = indexedItem.item.fragment;
                        // The audio offset, history and favorites buttons follow the same pattern
                        // as quality: the button id is noted first and reset to -1 when nothing
                        // opens.
                        epgFragment10.focusedTopButtonId = R.id.btnAudioOffset;
                        handled = EpgFragment.showAudioOffsetDialog(epgFragment10);
                        if (!handled) {
                            epgFragment10.focusedTopButtonId = -1;
                            break;
                        }
                        break;
                    case 10:
                        final EpgFragment epgFragment11 = indexedItem.item.fragment;
                        epgFragment11.focusedTopButtonId = R.id.btnHistory;
                        handled = epgFragment11.showChannelHistory();
                        if (!handled) {
                            epgFragment11.focusedTopButtonId = -1;
                            break;
                        }
                        break;
                    case 11:
                        final EpgFragment epgFragment12 = indexedItem.item.fragment;
                        epgFragment12.focusedTopButtonId = R.id.btnFavorites;
                        handled = EpgFragment.showFavorites(epgFragment12);
                        if (!handled) {
                            epgFragment12.focusedTopButtonId = -1;
                            break;
                        }
                        break;
                }
    }
}
