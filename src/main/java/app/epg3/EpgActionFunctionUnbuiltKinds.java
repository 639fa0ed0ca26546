// Kinds of EpgActionFunction that nothing in this tree builds and that cannot compile here (members of another version of the screen); set apart as they are, out of the build.
package app.epg3;

import android.view.View;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import app.database.adapters.AppDaoImpl;
import app.privavia.PrivaViaSyncController;
import app.playback.DolbyVisionChecker;
import app.playback.MultiTileController;
import app.playback.OverlayHolder;
import app.playback.PlaybackParams;
import app.playback.PlayerHolder;
import app.playback.PlayerOverlayController;
import app.playback.PlayerOverlayViews;
import app.playback.PlayerViewHelper;
import com.albevo.wave_iptv.EpgFragment;
import java.util.concurrent.CompletableFuture;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

/**
 * Function0 whose invoke branches on kind. Both kinds shown cast target to EpgFragment and treat
 * index as a multi-screen tile slot. Kind 1 promotes that tile's player to the main player and
 * returns Unit. Kind 4 returns a boxed Integer.
 */
public final class EpgActionFunctionUnbuiltKinds implements Function0<Object> {
    public final int kind;
    public final Object target;
    /**
     * Tile slot passed to MultiTileController.getTile in kind 1, and returned as is by kind 4.
     */
    public final int index;

    public EpgActionFunctionUnbuiltKinds(Object target, int index, int kind) {
        this.kind = kind;
        this.target = target;
        this.index = index;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 1: {
                EpgFragment fragment = (EpgFragment) this.target;
                MultiTileController controller = fragment.multiTileController;
                // getTile can yield null. Then params is null and kind 1 only returns Unit.
                PlayerHolder tile = controller.getTile(this.index);
                // These params are read before the tile is emptied, so the fallback at the end can
                // still replay the channel.
                PlaybackParams params = tile != null ? tile.controls : null;
                if (params != null) {
                    // Tile 0 is never promoted; leaving multi-screen mode takes its place.
                    if (this.index == 0) {
                        fragment.exitMultiScreen(false);
                    } else {
                        // Promotion is tried only when the binding, its views and the main
                        // PlayerView are all non-null. If any is missing, control goes straight to
                        // the playChannel fallback.
                        PlayerOverlayController overlayController = fragment.overlayController;
                        OverlayHolder holder = fragment.overlayBinding;
                        if (holder != null) {
                            PlayerOverlayViews views = (PlayerOverlayViews) holder.overlayHolder;
                            if (views != null) {
                                PlayerView mainView = views.playerView;
                                if (mainView != null) {
                                    PlayerHolder promoted = controller.getTile(this.index);
                                    // The slot is looked up again. detached stays null unless that
                                    // tile passes every check below.
                                    AppDaoImpl detached = null;
                                    if (promoted != null) {
                                        PlayerView tileView = promoted.playerView;
                                        // Only a non-fullscreen tile holding a player, a view,
                                        // params and content is detached. Its slot is cleared and
                                        // hidden before the main player is replaced.
                                        if (!promoted.fullscreen && promoted.player != null && tileView != null && promoted.controls != null && MultiTileController.hasContent(promoted)) {
                                            ExoPlayer tilePlayer = promoted.player;
                                            PlaybackParams tileParams = promoted.controls;
                                            promoted.player = null;
                                            promoted.controls = null;
                                            promoted.label = null;
                                            promoted.paused = false;
                                            promoted.ready = false;
                                            MultiTileController.applyTileVisibility(promoted);
                                            // Used only as a holder: owner is the player, delegate
                                            // the tile view, helper the params.
                                            detached = new AppDaoImpl(tilePlayer, tileView, tileParams, 9);
                                        }
                                    }
                                    // detached is non-null only when the tile qualified. A tile
                                    // that failed the checks keeps its player and gets the
                                    // playChannel fallback.
                                    if (detached != null) {
                                        ExoPlayer newPlayer = (ExoPlayer) detached.owner;
                                        PlaybackParams newParams = (PlaybackParams) detached.helper;
                                        // The outgoing player is captured before mainPlayer is
                                        // overwritten, so it can still be unbound and released.
                                        ExoPlayer oldPlayer = fragment.mainPlayer;
                                        try {
                                            // The overlay controller lets go of the old player
                                            // first. It is attached to the new player near the end
                                            // of this block.
                                            overlayController.detach();
                                            // The main view is unbound only if it still shows the
                                            // old player, before that player is released.
                                            if (mainView.getPlayer() == oldPlayer) {
                                                mainView.setPlayer(null);
                                            }
                                            // The old player is released before the new one is
                                            // stored in mainPlayer, so the field never points at a
                                            // released player.
                                            fragment.releasePlayer(oldPlayer);
                                            fragment.mainPlayer = newPlayer;
                                            fragment.setCurrentPlayback(newParams, newParams.videoUrl);
                                            fragment.resetPlaybackState();
                                            newPlayer.setVolume(1.0f);
                                            // Full volume and track type 1 (audio) are re-enabled,
                                            // so the promoted player plays sound as the main
                                            // player.
                                            newPlayer.setTrackSelectionParameters(newPlayer.getTrackSelectionParameters().buildUpon().setTrackTypeDisabled(1, false).build());
                                            // Any queued playback is dropped, the controls are
                                            // refreshed and a scheduled retry is cancelled before
                                            // the promoted player is wired in.
                                            fragment.pendingPlayback = null;
                                            fragment.updatePlayerControls();
                                            fragment.cancelPlaybackRetry();
                                            // The Dolby Vision checker's paused and blocked flags
                                            // are cleared and its pending hide is cancelled, so it
                                            // starts from a neutral state for the promoted stream.
                                            DolbyVisionChecker dolbyVisionChecker = fragment.dolbyVisionChecker;
                                            dolbyVisionChecker.paused = false;
                                            dolbyVisionChecker.blocked = false;
                                            dolbyVisionChecker.cancelPendingHide();
                                            PlayerView tileView = (PlayerView) detached.delegate;
                                            // Moves the running player from the tile view to the
                                            // main view without re-preparing it.
                                            PlayerViewHelper.switchPlayerTarget(newPlayer, tileView, mainView);
                                            // These calls bind everything to the new player: the
                                            // overlay views, resize mode, channel and program
                                            // info, player listeners, the overlay controller and
                                            // the playback tracker.
                                            controller.showPlayer(views);
                                            fragment.bindPlayerOverlay(views);
                                            PlayerViewHelper.setupPlayerForPlayback(mainView);
                                            mainView.setResizeMode(fragment.resizeMode);
                                            fragment.showChannelInfo(views, newParams);
                                            fragment.showProgramInfo(views, newParams);
                                            fragment.addPlayerListeners(newPlayer);
                                            overlayController.attach(newPlayer, views);
                                            fragment.playbackTracker.attach(newPlayer);
                                            String title = fragment.resolveDisplayTitle(newParams);
                                            if (title != null) {
                                                // A blank title counts as no title, and lastTitle
                                                // keeps its previous value.
                                                if (StringsKt.isBlank(title)) {
                                                    title = null;
                                                }
                                                if (title != null) {
                                                    fragment.showTitle(title);
                                                    fragment.lastTitle = title;
                                                }
                                            }
                                            // The tag marks this playback as coming from a
                                            // promoted tile.
                                            fragment.logPlaybackSource("multiscreen-promote");
                                            fragment.startProgressUpdates(newPlayer);
                                            fragment.mainPlaybackActive = true;
                                            fragment.mainPlaybackEnded = false;
                                            // wasPlaying is true if the player is playing now or
                                            // will play once ready. For example, a player still
                                            // buffering with playWhenReady set gives true, and
                                            // only a player that is neither playing nor set to
                                            // play gives false.
                                            fragment.wasPlaying = newPlayer.isPlaying() || newPlayer.getPlayWhenReady();
                                            fragment.updateNowPlaying(newParams, false, true);
                                            // The multi-screen menu is hidden and focus goes to
                                            // the player.
                                            fragment.getMultiScreenMenu().setVisible(false);
                                            fragment.focusPlayer(true);
                                            // Success returns here, so the playChannel fallback
                                            // below is skipped.
                                            return Unit.INSTANCE;
                                        } catch (Exception e) {
                                            // Errors while cleaning up are swallowed so the
                                            // fallback replay still runs.
                                            try {
                                                if (fragment.mainPlayer == newPlayer) {
                                                    fragment.stopMainPlayer();
                                                    fragment.mainPlayer = null;
                                                }
                                                newPlayer.setPlayWhenReady(false);
                                                newPlayer.stop();
                                                newPlayer.clearMediaItems();
                                                newPlayer.release();
                                            } catch (Throwable ignored) {
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Reached whenever promotion did not complete: the channel is started
                        // afresh from the tile's params.
                        fragment.playChannel(params, null);
                    }
                }
                // Kind 1 returns Unit whether the tile was promoted, replayed from its params, or
                // had no params.
                return Unit.INSTANCE;
            }
            case 4: {
                EpgFragment fragment = (EpgFragment) this.target;
                Regex regex = EpgFragment.REGEX;
                // Returns the boxed index, or -1 when the fragment is detached or the tile overlay
                // is hidden.
                return fragment.isAdded() && fragment.getTileOverlay().isShown() ? this.index : -1;
            }
        }
        // Kinds other than 1 and 4 return null.
        return null;
    }
}
