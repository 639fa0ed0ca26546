/*
 * Controls a sports event preview panel: a 16:9 inline player container, a row of quality buttons
 * built from a match's valid channel variants, and a status overlay over a poster that fades out
 * once playback is ready. bindState rebuilds the buttons for a SportsEventMatchGroup, play starts
 * the PlaybackSession on the resolved channel, and the session reports its status back through
 * render, which attachPlayer hands to it. The released and opening flags make play and
 * startPlayback return early, and release ends the session once with a restore action. If
 * attachPlayer has not created a session, play renders the error state instead.
 */
package app.sports

import android.animation.ValueAnimator
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView

import com.albevo.wavetvplayer.R

import app.callbacks.EpgHost
import app.callbacks.TvMyWaveItem
import app.core.ChannelBridge
import app.core.AppUtils
import app.core.FontApplier
import app.core.PlaylistUtils
import app.playback.PlaybackSession

/**
 * Drives the sports event preview panel: quality buttons, the inline preview player and its status overlay.
 */
internal class SportsPreviewController(
    private val root: View,
    private val onOpen: () -> EpgHost?,
    private val onAutoOpen: Boolean,
    private val isPlaybackOpen: (SportsEventMatchGroup) -> Unit,
    private val onOpenSection: () -> Unit,
    private val onClosed: () -> Any?,
    private val onPlay: (TvMyWaveItem, () -> Unit) -> Unit,
    private val channelResolver: ChannelBridge,
) {

    private val context = root.context
    val previewContainer = root.findViewById<AspectRatioFrameLayout>(R.id.layoutSportsEventDetailsPreview)
    private val playerView = root.findViewById<PlayerView>(R.id.playerSportsEventPreview)
    private val posterView = root.findViewById<View>(R.id.layoutSportsEventPoster)
    private val qualitiesScroll = root.findViewById<View>(R.id.scrollSportsPreviewQualities)
    private val qualitiesLayout = root.findViewById<LinearLayout>(R.id.layoutSportsPreviewQualities)
    private val statusLayout = root.findViewById<View>(R.id.layoutSportsPreviewStatus)
    private val statusText = root.findViewById<TextView>(R.id.textSportsPreviewStatus)
    private val loadingView = root.findViewById<View>(R.id.loadingSportsPreview)
    /**
     * Expanded only when the bound match has more than one valid variant.
     */
    private val qualityMenu = QualityMenu(root)
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The last match bound by bindState; the container's click listeners and render's loading text
     * read it.
     */
    @JvmField var state: SportsEventMatchGroup? = null

    /**
     * A callback queued on mainHandler, if any; cancelPending removes it so it never runs after
     * play, startPlayback or release.
     */
    var pendingOpen: Runnable? = null
    var released = false
    /**
     * True while the last rendered status was OPENING; play and startPlayback return early while
     * it is set.
     */
    var opening = false

    /**
     * Limits the protected-content toast to one showing per controller.
     */
    private var protectedShown = false

    /**
     * Created by attachPlayer and cleared by release; while it is null, play renders ERROR.
     */
    var playbackSession: PlaybackSession? = null

    init {
        // Alpha 77 of 255 leaves the overlay background about 30% opaque; mutate keeps the change
        // off other users of the same drawable.
        statusLayout.background?.mutate()?.alpha = 77
        previewContainer.setAspectRatio(1.7777778f)
        previewContainer.isFocusable = false
        previewContainer.isFocusableInTouchMode = false
        // Blocking descendant focus keeps the PlayerView from taking D-pad focus, so only the
        // container can be focused, and bindState allows even that only when a channel is found.
        previewContainer.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        playerView.useController = false
        playerView.setKeepContentOnPlayerReset(false)
        playerView.isFocusable = false
        playerView.isClickable = false
        // Click and long click both open full playback of the bound match; before any match is
        // bound they do nothing.
        previewContainer.setOnClickListener { state?.let { startPlayback(it) } }
        previewContainer.setOnLongClickListener {
            state?.let { startPlayback(it) }
            true
        }
        // D-pad down moves focus into the quality buttons.
        previewContainer.setOnKeyListener { _, keyCode, event ->
            event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN && requestQualityFocus()
        }
    }

    /**
     * Replaces the bound match, updates the container's focusability and description, and rebuilds
     * one button per valid variant, then selects the button for the resolved channel.
     */
    fun bindState(match: SportsEventMatchGroup) {
        val current = state
        // Skip the rebuild when the playlist, normalized channel name and variants all match, so the
        // buttons are kept as they are.
        if (current != null &&
            "${current.playlistId}:${DayUtils.removeDiacritics(current.displayName.orEmpty())}" ==
            "${match.playlistId}:${DayUtils.removeDiacritics(match.displayName.orEmpty())}" &&
            state?.variants == match.variants
        ) return
        state = match
        val validVariants = ChannelBridge.filterValidChannels(context, match)
        val channel = channelResolver.findChannel(context, match)
        previewContainer.apply {
            isFocusable = channel != null
            isFocusableInTouchMode = channel != null
            contentDescription = channel?.let {
                context.getString(R.string.sports_preview_play, it.channelName)
            }
        }
        qualitiesLayout.removeAllViews()
        // With zero or one variant there is nothing to choose: the row stays empty, the menu
        // collapses and no highlight runs, although state has already been replaced.
        if (validVariants.size <= 1) {
            qualityMenu.setExpanded(false)
            return
        }
        val labels = validVariants.map { variant ->
            DayUtils.qualityLabel(context, variant.channelName)
                ?: context.getString(R.string.sports_preview_quality_unknown)
        }
        validVariants.forEachIndexed { index, variant ->
            val baseLabel = labels[index]
            // Repeated quality names get a running number.
            val label = if (labels.count { it == baseLabel } > 1) {
                context.getString(
                    R.string.sports_preview_quality_variant,
                    baseLabel,
                    labels.take(index + 1).count { it == baseLabel },
                )
            } else {
                baseLabel
            }
            qualitiesLayout.addView(
                (LayoutInflater.from(context).inflate(
                    R.layout.item_sports_preview_quality,
                    qualitiesLayout,
                    false,
                ) as Button).apply {
                    id = View.generateViewId()
                    // highlightQuality compares this playlist:channel tag to find the button to
                    // select.
                    tag = "${variant.playlistId}:${variant.channelId}"
                    text = label
                    contentDescription = variant.channelName
                    // A click hands this variant to onPlay with a callback that restarts the
                    // preview for the whole match.
                    setOnClickListener { onPlay(variant) { play(match) } }
                    setOnLongClickListener {
                        startPlayback(match)
                        true
                    }
                    setOnKeyListener { _, keyCode, event ->
                        if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
                        // Left and right move focus between neighbouring buttons and are not
                        // consumed at either end of the row; down always calls onOpenSection and
                        // is consumed.
                        when (keyCode) {
                            KeyEvent.KEYCODE_DPAD_LEFT ->
                                index > 0 && qualitiesLayout.getChildAt(index - 1).requestFocus()
                            KeyEvent.KEYCODE_DPAD_RIGHT ->
                                index + 1 < qualitiesLayout.childCount &&
                                    qualitiesLayout.getChildAt(index + 1).requestFocus()
                            KeyEvent.KEYCODE_DPAD_DOWN -> {
                                onOpenSection()
                                true
                            }
                            else -> false
                        }
                    }
                },
            )
        }
        channel?.let { highlightQuality(it) }
        FontApplier.applyFontToView(AppUtils.getTextFontId(context), qualitiesLayout)
        // Fonts are applied after all buttons exist so each new button gets the text font.
        qualityMenu.setExpanded(true)
    }

    fun cancelPending() {
        pendingOpen?.let(mainHandler::removeCallbacks)
        pendingOpen = null
    }

    /**
     * Called when the event dialog is dismissed. Only the first call has any effect: later play,
     * startPlayback and render calls do nothing, and the preview session is closed without
     * committing, so the main playback is restored.
     */
    fun release() {
        if (released) return
        // Setting the flag first makes every later play, startPlayback, render and attachPlayer
        // call return at once.
        released = true
        cancelPending()
        // Clearing the end action before cancel keeps a running poster fade from calling back
        // after release.
        posterView.animate().withEndAction(null).cancel()
        val session = playbackSession
        playbackSession = null
        session?.close(PlaybackAction.RESTORE)
    }

    fun requestQualityFocus(): Boolean {
        if (qualitiesScroll.visibility != View.VISIBLE) return false
        // Focuses the selected button only; returns false when the row is hidden, nothing is
        // selected or focus is refused.
        return (0 until qualitiesLayout.childCount)
            .firstNotNullOfOrNull { qualitiesLayout.getChildAt(it).takeIf(View::isSelected) }
            ?.requestFocus() == true
    }

    fun play(match: SportsEventMatchGroup) {
        if (released || opening) return
        bindState(match)
        cancelPending()
        val channel = channelResolver.findChannel(context, match) ?: return
        // Without a session the preview cannot start, so the error overlay is shown.
        val session = playbackSession ?: run { render(SportsPreviewState.ERROR); return }
        // The lambda given to start is true only while the controller is not released and the
        // panel is shown.
        session.start(channel) { !released && root.isShown }
    }

    fun render(status: SportsPreviewState) {
        if (released) return
        // Stored before the CLOSED check, so any status other than OPENING clears the flag.
        opening = status == SportsPreviewState.OPENING
        posterView.animate().withEndAction(null).cancel()
        // CLOSED only notifies onClosed; the overlay and poster keep their current state.
        if (status == SportsPreviewState.CLOSED) {
            onClosed.invoke()
            return
        }
        // LOADING, BUFFERING and OPENING all show the spinner, but only when system animations are
        // enabled.
        val loading = status == SportsPreviewState.LOADING || status == SportsPreviewState.BUFFERING || opening
        statusLayout.visibility = if (loading || status == SportsPreviewState.ERROR) View.VISIBLE else View.GONE
        loadingView.visibility = if (loading && ValueAnimator.areAnimatorsEnabled()) View.VISIBLE else View.GONE
        // The loading text names the bound match's resolved channel, or uses an empty name when
        // there is none; every other status sets the error text, which is visible only for ERROR
        // because the overlay is hidden otherwise.
        statusText.text = if (loading) context.getString(R.string.sports_preview_loading, state?.let {
            channelResolver.findChannel(context, it)?.channelName
        }.orEmpty())
        else context.getString(R.string.sports_preview_error)
        if (status == SportsPreviewState.READY) {
            // READY fades the poster out over 220 ms, or at once when animations are disabled;
            // OPENING and BUFFERING leave its alpha as it is, and every other status makes it
            // fully opaque again.
            posterView.animate().alpha(0f).setDuration(if (ValueAnimator.areAnimatorsEnabled()) 220L else 0L)
                .setInterpolator(DecelerateInterpolator(1.5f)).start()
        } else if (status != SportsPreviewState.OPENING && status != SportsPreviewState.BUFFERING) {
            posterView.alpha = 1f
        }
        if (status == SportsPreviewState.PROTECTED && !protectedShown) {
            protectedShown = true
            PlaylistUtils.makeToast(context, R.string.sports_preview_protected, Toast.LENGTH_SHORT).show()
        }
    }

    fun startPlayback(match: SportsEventMatchGroup) {
        if (released || opening) return
        cancelPending()
        // bindState runs before the channel is resolved, so buttons and focus match this match
        // even if no channel is found.
        bindState(match)
        channelResolver.findChannel(context, match)?.let { channel ->
            onPlay(channel) { play(match) }
        }
    }

    fun attachPlayer() {
        // Creates the session at most once, and only after the root is attached to a window;
        // onOpen may return null, in which case no session is created.
        if (released || playbackSession != null || !root.isAttachedToWindow) return
        playbackSession = onOpen()?.createSportsPreviewSession(playerView, ::render)
    }

    fun highlightQuality(channel: TvMyWaveItem) {
        previewContainer.contentDescription = context.getString(R.string.sports_preview_play, channel.channelName)
        val density = context.resources.displayMetrics.density
        (0 until qualitiesLayout.childCount).forEach { index ->
            val button = qualitiesLayout.getChildAt(index) as Button
            // Only the button whose tag matches the channel is selected; the others are deselected
            // and lose their icon.
            button.isSelected = button.tag == "${channel.playlistId}:${channel.channelId}"
            button.setCompoundDrawablesRelative(
                if (button.isSelected) ContextCompat.getDrawable(context, R.drawable.ic_check)?.apply {
                    // The check icon is 14 dp square; at density 2.0 that is 28 by 28 pixels.
                    setBounds(0, 0, (14f * density).toInt(), (14f * density).toInt())
                } else null,
                null, null, null,
            )
        }
    }
}
