/*
 * Handles clicks in one of two modes, fixed by which constructor built the listener. Kind 0 steps
 * a tutorial dialog through its pages, then records the key in SharedPreferences and dismisses it.
 * Kind 1 applies the subtitle choice at its row, which is either off or a track, to the ExoPlayer
 * and saves that preference. After a successful change it redraws the old and new rows. Both modes
 * keep their state in mutable holders (Ref objects, an IntArray, a BooleanArray) that are changed
 * in place, so other code holding the same objects sees every change.
 */
package app.callbacks2

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.RecyclerView
import app.core.PlaylistUtils
import androidx.appcompat.app.AlertDialog
import app.epg3.RecyclerFocusRunnable
import app.playback.FormatMapper
import app.playback.PlayerOverlayViews
import app.playback.TrackOption
import app.playback.TrackPreferenceHelper
import app.subtitle.SubtitleAppearanceHelper
import com.google.android.material.button.MaterialButton
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.albevo.wavetvplayer.R
import kotlin.jvm.internal.Ref

/**
 * The private no-arg constructor leaves every field at its default. Each secondary constructor
 * fills only the fields its kind reads in onClick, and the rest stay null.
 */
class SubtitleClickListener private constructor() : View.OnClickListener {
    /**
     * In kind 0 this holds the tutorial page views. In kind 1 it holds the track options, which
     * are offset by one from position.
     */
    private var tracks: List<*> = emptyList<Any>()
    private var kind: Int = 0
    private var primary: Any? = null
    /**
     * In kind 0 this is the page count. In kind 1 it is the clicked row, where 0 means subtitles
     * off.
     */
    private var position: Int = 0
    private var context: Any? = null
    private var views: Any? = null
    private var holder: Any? = null
    private var view: Any? = null
    private var extra: Any? = null
    private var player: Any? = null
    private var dialog: Any? = null
    private var flags: Any? = null
    private var preferences: Any? = null
    private var flipper: Any? = null
    private var textView: Any? = null
    private var button2: Any? = null
    private var button: Any? = null
    private var key: String? = null
    private var appDialog: Any? = null
    private var activity: Any? = null

    /**
     * Subtitle-picker mode. views[0] holds the highlighted row, holder.element holds the list
     * adapter, and flags[0] is set when the dialog closes because the player was not ready.
     */
    constructor(d: EpgFragment, e: ExoPlayer?, f: BooleanArray, n: Dialog, b: Int, c: List<*>, s: Context, t: IntArray, u: Ref.ObjectRef<*>, v: RecyclerView, w: PlayerOverlayViews) : this() {
        this.kind = 1
        this.primary = d
        this.player = e
        this.flags = f
        this.dialog = n
        this.position = b
        this.tracks = c
        this.context = s
        this.views = t
        this.holder = u
        this.view = v
        this.extra = w
    }

    /**
     * Tutorial mode. d is the current page index, which is also passed to updateTutorialPage.
     */
    constructor(d: Ref.IntRef, b: Int, e: CustomGroupManagementActivity, f: SharedPreferences, n: String, s: AlertDialog, t: ViewFlipper, u: TextView, v: MaterialButton, w: MaterialButton, c: List<*>) : this() {
        this.kind = 0
        this.primary = d
        this.position = b
        this.activity = e
        this.preferences = f
        this.key = n
        this.appDialog = s
        this.flipper = t
        this.textView = u
        this.button = v
        this.button2 = w
        this.tracks = c
    }

    /**
     * The fields were stored as Any?, so each branch casts them back to the types its constructor
     * received.
     */
    override fun onClick(view: View) {
        if (this.kind == 0) {
            // primary holds the current page index and is shared with updateTutorialPage;
            // position is the page count. With 3 pages, clicks move 0→1→2, and the next click
            // saves the key and dismisses.
            val primary = this.primary as Ref.IntRef
            val activity = this.activity as CustomGroupManagementActivity
            val preferences = this.preferences as SharedPreferences
            val key = this.key
            val dialog = this.appDialog as AlertDialog
            val flipper = this.flipper as ViewFlipper
            val textView = this.textView as TextView
            val button = this.button as MaterialButton
            val button2 = this.button2 as MaterialButton
            // Step forward until the last page, then remember the key and close the dialog
            if (primary.element < position - 1) {
                primary.element = primary.element + 1
                CustomGroupManagementActivity.updateTutorialPage(position, textView, flipper, button, button2, activity, tracks as List<View>, primary)
            } else {
                val edit = preferences.edit()
                edit.putBoolean(key, true)
                edit.apply()
                dialog.dismiss()
            }
        } else {
            val primary = this.primary as EpgFragment
            val player = this.player as ExoPlayer?
            val flags = this.flags as BooleanArray
            val dialog = this.dialog as Dialog
            val context = this.context as Context
            val views = this.views as IntArray
            val holder = this.holder as Ref.ObjectRef<*>
            val recyclerView = this.view as RecyclerView
            val extra = this.extra as PlayerOverlayViews
            // When isPlayerReady fails, nothing is applied. The dialog closes, flags[0] records
            // why, and refreshPlayer(true) is called.
            if (!primary.isPlayerReady(player)) {
                primary.handleDialogClosed()
                flags.set(0, true)
                dialog.dismiss()
                primary.refreshPlayer(true)
            } else {
                val position = this.position
                var preferredTrack: TrackOption?
                var applied = false
                // Position 0 stands for "subtitles off"; the tracks start at position 1
                if (position > 0) {
                    // The safe cast and getOrNull turn a mismatched list or an out-of-range row
                    // into null instead of an exception. For example, with 2 tracks, row 3 reads
                    // index 2, gets null, and shows the error toast.
                    val tracks = tracks as? List<TrackOption>
                    val trackOption = tracks?.getOrNull(position - 1)
                    preferredTrack = trackOption
                } else {
                    preferredTrack = null
                }
                // This rejects a missing or unsupported track before the player or the saved
                // preference is touched.
                if (position > 0 && (preferredTrack == null || !preferredTrack.isSupported())) {
                    PlaylistUtils.makeToast(context, R.string.toast_subtitles_error, 0).show()
                } else {
                    // The old highlighted row is read before views[0] is overwritten, so that both
                    // rows can be redrawn later.
                    val previousPosition = views.get(0)
                    val preferenceHelper = primary.trackPreferenceHelper
                    if (position == 0) {
                        if (player != null) {
                            // This removes any override for type 3 and disables that type. The
                            // in-memory preference is then cleared and null is saved, so the off
                            // choice is kept.
                            player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
                                .clearOverridesOfType(3)
                                .setTrackTypeDisabled(3, true)
                                .build()
                            preferenceHelper.subtitlePreference = null
                            preferenceHelper.subtitlesDisabled = true
                            TrackPreferenceHelper.saveSubtitleSelection(context, null)
                            applied = true
                        }
                        // The subtitle view is hidden even when player is null. In that case
                        // applied stays false, so the error toast below still appears.
                        val playerView = extra.playerView
                        if (playerView != null) {
                            val subtitleView = playerView.subtitleView
                            if (subtitleView != null) {
                                subtitleView.visibility = View.GONE
                            }
                        }
                    } else {
                        // The track's group type and support are checked again before overriding.
                        // If any of them fails, applied stays false.
                        if (player != null && preferredTrack != null && preferredTrack.group.type == 3 && preferredTrack.isSupported()) {
                            applied = true
                            TrackPreferenceHelper.overrideSubtitleTrack(player, preferredTrack)
                            val format = preferredTrack.getFormat()
                            preferenceHelper.subtitlePreference = FormatMapper.fromFormat(format)
                            preferenceHelper.subtitlesDisabled = false
                            TrackPreferenceHelper.saveSubtitleSelection(context, format)
                        }
                        // The saved subtitle appearance is applied again and the view shown only
                        // after the override has actually been set.
                        if (applied) {
                            val playerView = extra.playerView
                            if (playerView != null) {
                                val subtitleView = playerView.subtitleView
                                if (subtitleView != null) {
                                    SubtitleAppearanceHelper.applyAppearance(context, subtitleView, false)
                                    subtitleView.visibility = View.VISIBLE
                                }
                            }
                        }
                    }
                    if (!applied) {
                        PlaylistUtils.makeToast(context, R.string.toast_subtitles_error, 0).show()
                    } else {
                        // On success the new row becomes the highlighted one.
                        views.set(0, position)
                        // For example, a move from row 2 to row 0 redraws both rows. Clicking the
                        // row that is already highlighted redraws it only once.
                        if (previousPosition != position) {
                            (holder.element as RecyclerView.Adapter<*>).notifyItemChanged(previousPosition)
                        }
                        (holder.element as RecyclerView.Adapter<*>).notifyItemChanged(position)
                        // The focus runnable is posted to the view's message queue, so it runs
                        // after this click handler has returned.
                        recyclerView.post(RecyclerFocusRunnable(1, recyclerView, views))
                    }
                }
            }
        }
    }
}
