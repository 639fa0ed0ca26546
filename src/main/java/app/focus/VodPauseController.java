/*
 * Decides when the VOD pause overlay is shown and fills it with content metadata. Lifecycle
 * callbacks and player events lead to update(). update() either hides the overlay, or shows it
 * after updateContent() has bound the text and started a logo load. A seek sets deadline and
 * schedules checkRunnable on the main-thread handler, so the overlay stays hidden until the wait
 * passes or a fresh pause clears it. Once onDestroy sets destroyed, update, refresh, setPlayer and
 * the player callbacks do nothing.
 */
package app.focus;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.app.p_2;
import androidx.lifecycle.LifecycleOwner;
import androidx.media3.common.Player;

import app.ratings.FeatureFlags;

import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.player.vod.VodPauseViewModel;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the VOD pause overlay only when all of these hold: the activity is started, the player is
 * paused and ready without an error or an ad, info is set, and playbackFragment.canShowInfoBar() returns true.
 * It listens to both the lifecycle and the player.
 */
public final class VodPauseController implements androidx.lifecycle.DefaultLifecycleObserver, Player.Listener {

    // After a seek the overlay stays hidden for this long.
    private static final long SEEK_SUPPRESS_MS = 5000L;

    public final p_2 playbackFragment;
    public final View rootView;
    public final VodPauseOverlay pauseView;
    /**
     * Registered on the root's view tree in the constructor and removed in onDestroy while that
     * tree is still alive.
     */
    public final com.google.firebase.perf.util.InfoBarLayoutListener layoutListener;
    /**
     * Bound to the main looper, so posted and delayed work runs on the UI thread.
     */
    public final Handler handler = new Handler(android.os.Looper.getMainLooper());
    /**
     * A single shared instance, so removeCallbacks(checkRunnable) cancels any pending delayed
     * check before a new one is posted.
     */
    public final VodPauseTask checkRunnable = new VodPauseTask(this, 1);

    public ContentMetadata info;
    public Player player;
    /**
     * Paused and ready, with no error and no ad, as last computed by update().
     */
    public boolean pauseReady;
    public boolean started;
    public boolean destroyed;
    /**
     * Last result of playbackFragment.canShowInfoBar(), refreshed by each update that is not
     * stopped by destroyed.
     */
    public boolean overlayShown;
    /**
     * The pause state seen by the previous update, used to detect a fresh pause.
     */
    public boolean wasPaused;
    /**
     * Uptime in ms before which the overlay must not appear; 0 or any time already past means no
     * wait.
     */
    public long deadline;

    public VodPauseController(VideoPlayerActivity activity, View rootView, VodPauseViewModel viewModel,
                              p_2 playbackFragment) {
        this.playbackFragment = playbackFragment;
        this.rootView = rootView;
        pauseView = new VodPauseOverlay(rootView);
        layoutListener = new com.google.firebase.perf.util.InfoBarLayoutListener(this, playbackFragment, 1);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        activity.getLifecycle().addObserver(this);
        viewModel.mergedResult.observe(activity, new SwitchObserver(this, 0));
    }

    public final void setPlayer(Player player) {
        // Attaching the same player again, or attaching after destroy, does nothing. Otherwise the
        // old listener is removed, the overlay is hidden at once and the pause flags are cleared.
        // The new player's first update therefore starts clean, and a paused new player counts as
        // a fresh pause.
        if (this.player != player && !destroyed) {
            if (this.player != null) {
                this.player.removeListener(this);
            }
            hidePauseView(false);
            this.player = player;
            pauseReady = false;
            wasPaused = false;
            if (player != null) {
                player.addListener(this);
            }
            update();
        }
    }

    public final void hidePauseView(boolean animated) {
        boolean wasShowing = pauseView.visible;
        pauseView.animateVisibility(false, animated);
        // updateInfoBar(false) is sent only if the overlay was visible, so hiding an already hidden overlay
        // sends nothing.
        if (wasShowing) {
            playbackFragment.updateInfoBar(false);
        }
    }

    @Override
    public final void onStart(LifecycleOwner owner) {
        started = true;
        // Clearing deadline on start drops any seek wait left over from before the activity was
        // stopped.
        deadline = 0L;
        update();
    }

    public final void refresh() {
        // When called off the main thread, a VodPauseTask is posted to the main handler instead of
        // running update inline.
        if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
            handler.post(new VodPauseTask(this, 0));
            return;
        }
        if (!destroyed) {
            update();
        }
    }

    @Override
    public final void onStop(LifecycleOwner owner) {
        started = false;
        // Drops any pending delayed check so nothing appears while stopped; update() would also
        // refuse to show, because started is false.
        handler.removeCallbacks(checkRunnable);
        hidePauseView(false);
    }

    public final void onPlayPauseChanged() {
        if (destroyed) {
            return;
        }
        // A play/pause press cancels any seek wait. wasPaused is set here, so update() sees no new
        // transition.
        deadline = 0L;
        wasPaused = player != null && !player.getPlayWhenReady();
        refresh();
    }

    public final void updateContent() {
        // getDuration can report an unknown, negative duration, which the duration > 0 check below
        // skips.
        long duration = player == null ? 0L : player.getDuration();
        ContentMetadata currentInfo = info;
        // The info bar state is read from the activity behind playbackFragment.target and is one
        // of the two triggers for compact mode.
        boolean infoBarShown = ((VideoPlayerActivity) playbackFragment.target).controlsShown;
        VodPauseOverlay pauseView = this.pauseView;
        TextView synopsis = pauseView.synopsis;
        TextView episode = pauseView.episode;
        View root = pauseView.root;
        // With no info, the logo and the binding are cleared, so any later info counts as new
        // content.
        if (currentInfo == null) {
            pauseView.reset();
            pauseView.boundId = null;
            return;
        }
        boolean series = currentInfo.isSeries;
        // A different cacheKey means new content, so the old logo is cleared before the new id is
        // bound; PauseImageCallback compares results against this id.
        if (!TextUtils.equals(pauseView.boundId, currentInfo.cacheKey())) {
            pauseView.reset();
            pauseView.boundId = currentInfo.cacheKey();
        }
        pauseView.title.setText(ContentMetadata.firstNonEmpty(currentInfo.title, currentInfo.backdropUrl));
        if (series) {
            // For series, the episode line is the formatted season and episode numbers, wrapped in
            // a second format with backdropUrl only when both backdropUrl and title are set.
            String episodeText = String.format(pauseView.currentLocale(), root.getResources().getString(R.string.episode_number_format), currentInfo.seasonNumber, currentInfo.episodeNumber);
            VodPauseOverlay.setTextOrHide(episode, currentInfo.backdropUrl != null && currentInfo.title != null ? String.format(pauseView.currentLocale(), root.getResources().getString(R.string.episode_title_with_number_format), episodeText, currentInfo.backdropUrl) : episodeText);
        } else {
            VodPauseOverlay.setTextOrHide(episode, null);
        }
        ArrayList metadata = new ArrayList();
        if (currentInfo.releaseYear != null) {
            // Keeps the first year from 1900 to 2099 found in releaseYear, e.g. "2019-05-01" gives
            // "2019"; text without such a year adds nothing.
            Matcher matcher = Pattern.compile("(?:19|20)\\d{2}").matcher(currentInfo.releaseYear);
            if (matcher.find()) {
                metadata.add(matcher.group());
            }
        }
        if (duration > 0L) {
            // Whole minutes, at least 1: 5,400,000 ms gives 90, and 45,000 ms rounds down to 0 and
            // is raised to 1.
            metadata.add(root.getResources().getString(R.string.vod_pause_minutes, Long.valueOf(Math.max(1L, duration / 60000L))));
        }
        if (currentInfo.rating != null) {
            try {
                // A comma decimal is accepted, so "7,4" parses as 7.4. Values outside (0, 10] and
                // text that cannot be parsed are left out.
                float parsed = Float.parseFloat(currentInfo.rating.replace(',', '.'));
                if (parsed > 0.0f && parsed <= 10.0f) {
                    metadata.add(String.format(pauseView.currentLocale(), root.getResources().getString(R.string.text_1f10), parsed));
                }
            } catch (NumberFormatException e) {
            }
        }
        if (currentInfo.director != null) {
            metadata.add(pauseView.formatList(2, currentInfo.director));
        }
        // An empty list joins to an empty string, which hides the metadata line.
        VodPauseOverlay.setTextOrHide(pauseView.metadata, TextUtils.join(root.getResources().getString(R.string.vod_pause_separator), metadata));
        VodPauseOverlay.setTextOrHide(synopsis, ContentMetadata.firstNonEmpty(currentInfo.genres, currentInfo.posterUrl));
        TextView cast = pauseView.cast;
        // The cast is capped at three names; the metadata entry and the director line use at most
        // two.
        String castText = currentInfo.cast == null ? null : root.getResources().getString(R.string.vod_pause_cast, pauseView.formatList(3, currentInfo.cast));
        VodPauseOverlay.setTextOrHide(cast, castText);
        // Compact mode applies while the info bar is shown or the screen is less than 480 dp tall.
        boolean showCompact = infoBarShown || root.getResources().getConfiguration().screenHeightDp < 480;
        // The change is animated only when the overlay is visible and laid out, the mode actually
        // changes and animations are enabled. Running transitions are ended first so they don't
        // stack.
        if (pauseView.visible && root.isLaidOut() && pauseView.compact != showCompact && android.animation.ValueAnimator.areAnimatorsEnabled()) {
            TransitionManager.endTransitions((ViewGroup) root);
            TransitionManager.beginDelayedTransition((ViewGroup) root, new AutoTransition().setDuration(180L));
        }
        pauseView.compact = showCompact;
        synopsis.setMaxLines(showCompact ? 2 : 3);
        // The director line is dropped in compact mode, and its format string depends on whether
        // the content is a series.
        VodPauseOverlay.setTextOrHide(pauseView.director, pauseView.compact || currentInfo.country == null ? null : root.getResources().getString(series ? R.string.vod_pause_creator : R.string.vod_pause_director, pauseView.formatList(2, currentInfo.country)));
        String expectedLogoUrl = currentInfo.plot;
        // The logo is reloaded only when its URL changes. reset() clears boundLogoUrl, so the new
        // URL is stored after the reset. The request captures boundId and the URL for the
        // stale-result check in PauseImageCallback.
        if (!TextUtils.equals(pauseView.boundLogoUrl, expectedLogoUrl)) {
            pauseView.reset();
            pauseView.boundLogoUrl = expectedLogoUrl;
            if (expectedLogoUrl != null) {
                String expectedId = pauseView.boundId;
                int logoWidth = root.getResources().getDimensionPixelSize(R.dimen.vod_pause_logo_width);
                int logoHeight = root.getResources().getDimensionPixelSize(R.dimen.vod_pause_logo_height);
                // The image is requested at the logo dimensions and fitted inside them without
                // Glide's own animation, since PauseImageCallback runs the fade.
                pauseView.requestManager.load(FeatureFlags.sizedImageUrl(2, logoWidth, expectedLogoUrl)).override(logoWidth, logoHeight).fitCenter().dontAnimate().listener(new PauseImageCallback(expectedId, expectedLogoUrl, 0, pauseView)).into(pauseView.logo);
            }
        }
        // Layout is refreshed here as well; the content's layout listener repeats it once the new
        // text has been measured.
        pauseView.updateLayout();
    }

    public final void update() {
        // Any pending delayed check is cancelled first, so at most one is ever queued.
        handler.removeCallbacks(checkRunnable);
        if (destroyed) {
            return;
        }
        Player player = this.player;
        boolean paused = player != null && !player.getPlayWhenReady();
        boolean ready = paused && player.getPlaybackState() == Player.STATE_READY && player.getPlayerError() == null && !player.isPlayingAd();
        // A fresh pause clears any seek wait, so pausing within the wait after a seek shows the
        // overlay at once.
        if (paused && !wasPaused) {
            deadline = 0L;
        }
        wasPaused = paused;
        pauseReady = ready;
        this.overlayShown = playbackFragment.canShowInfoBar();
        if (started && pauseReady && info != null && overlayShown) {
            // Example: a seek at uptime 10,000 ms sets deadline to 15,000; an update at 12,000
            // reposts checkRunnable for 3,000 ms and shows nothing yet.
            long delay = deadline - SystemClock.uptimeMillis();
            if (delay > 0L) {
                handler.postDelayed(checkRunnable, delay);
                return;
            }
            updateContent();
            pauseView.animateVisibility(true, true);
            playbackFragment.updateInfoBar(true);
            return;
        }
        // If any condition fails, the overlay is hidden with animation.
        hidePauseView(true);
    }

    @Override
    public final void onDestroy(LifecycleOwner owner) {
        destroyed = true;
        // Removes every queued callback and message, including checkRunnable and any tasks posted
        // by refresh().
        handler.removeCallbacksAndMessages(null);
        View rootView = this.rootView;
        // Removing a listener from a view tree observer that is no longer alive throws
        // IllegalStateException, hence the check.
        if (rootView.getViewTreeObserver().isAlive()) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        Player p = player;
        if (p != null) {
            p.removeListener(this);
        }
        player = null;
        VodPauseOverlay pauseView = this.pauseView;
        // Hidden without animation and the logo request cleared, since the controller takes no
        // further updates.
        pauseView.animateVisibility(false, false);
        pauseView.reset();
    }

    @Override
    public final void onEvents(Player player, Player.Events events) {
        // Events from a player that has since been replaced are ignored.
        if (player == this.player && !destroyed) {
            update();
        }
    }

    @Override
    public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        // Only seeks and seek adjustments (reasons 1 and 2) start the wait; other discontinuities,
        // such as automatic transitions, leave the overlay alone.
        if (reason != 1 && reason != 2 || destroyed) {
            return;
        }
        deadline = SystemClock.uptimeMillis() + SEEK_SUPPRESS_MS;
        hidePauseView(true);
        handler.removeCallbacks(checkRunnable);
        // The delayed check is posted only while started; onStart clears deadline in any case.
        if (started) {
            handler.postDelayed(checkRunnable, SEEK_SUPPRESS_MS);
        }
    }
}
