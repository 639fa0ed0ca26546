package app.epg3

import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import moreinfo.AdapterHolder
import app.content.DispatchTask as ContentDispatchTask
import app.core.PlaylistUtils
import app.core.StringUtils
import app.core.TopCropTransformation
import app.dao.MediaRef
import app.dao.SyncFlags
import app.dao.SyncManager
import app.sports.DismissDispatcher
import app.sports.DismissListener
import app.theme2.ThemeHelper
import app.ui.ClickDispatcher
import common.DialogShowListener
import app.ui.MediaItem2
import app.ui.PlaylistSelectListener
import app.ui.StreamKey
import ui.DialogUtils
import app.privavia.sync.ListSession
import app.privavia.sync.LookupResult
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.albevo.wave_iptv.ContentMoreInfoActivity
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.viewmodels.ContentMoreInfoViewModel
import com.albevo.wavetvplayer.R
import entitlement.TrialManager
import java.util.Locale
import app.util.ArrayUtils

/** Runnable that performs one of several posted tasks, selected by [kind]. */
class TaskRunnable2(
    @JvmField val target: Any?,
    @JvmField val requestId: Long,
    @JvmField val payload: Any?,
    @JvmField val secondary: Any?,
    @JvmField val extra: Any?,
    @JvmField val tertiary: Any?,
    @JvmField val kind: Int,
) : Runnable {

    /**
     * Argument order differs from field order: previousItem goes to extra and holder to tertiary,
     * matching the casts in the KIND_MOREINFO_MW branch.
     */
    constructor(
        activity: ContentMoreInfoActivity,
        requestId: Long,
        error: Throwable?,
        item: MediaItem2?,
        holder: AdapterHolder?,
        previousItem: MediaItem2?
    ) : this(activity, requestId, error, item, previousItem, holder, KIND_MOREINFO_MW)

    /**
     * targetId becomes requestId; context, scope, mode and text fill payload, secondary, extra and
     * tertiary in that order.
     */
    constructor(
        fragment: EpgChannelAssignmentEditorFragment,
        context: Context,
        scope: String?,
        targetId: Long,
        mode: String?,
        text: String?
    ) : this(fragment, targetId, context, scope, mode, text, KIND_MOREINFO_EW)

    /**
     * Kind 6 has no named constant and is handled by the else branch; error goes to payload, token
     * to secondary.
     */
    constructor(
        manager: TrialManager,
        requestId: Long,
        token: Any?,
        session: ListSession,
        error: Throwable?,
        result: LookupResult?
    ) : this(manager, requestId, error, token, session, result, 6)

    /**
     * groupId goes to payload, holder to secondary, tag to extra and title to tertiary.
     */
    constructor(
        loader: SearchResultAdapter2,
        groupId: Long?,
        holder: GlobalSearchViewHolder,
        tag: String?,
        requestId: Long,
        title: String?
    ) : this(loader, requestId, groupId, holder, tag, title, KIND_MOREINFO_HW)

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Each kind reads the shared fields with its own casts, so a constructor and its branch
        // must agree on which field holds what.
        when (kind) {
            KIND_MOREINFO_MW -> {
                val c = target as ContentMoreInfoActivity
                val b = requestId
                val d = payload as Throwable?
                val e = secondary as MediaItem2?
                val n = tertiary as AdapterHolder?
                val f = extra as MediaItem2?
                if (b != c.loadRequestId || c.isFinishing || c.isDestroyed) return

                // Only reached for the activity's current load request on a live activity, so a
                // stale result never hides the indicator of a newer load.
                c.isLoading = false
                c.loadingIndicator.hide()

                if (d != null || e == null) {
                    PlaylistUtils.makeWaveToast(c, c.getString(R.string.error_impossible_charger_informations), Toast.LENGTH_SHORT).show()
                    return
                }

                val hero   = e.hero
                val playable = e.playable
                val items  = e.playlistId

                // Non-empty with size at most 1 means exactly one item; hero content never
                // launches directly.
                val canFastLaunch = playable && !items.isEmpty() && !hero && items.size <= 1

                if (!canFastLaunch) {
                    val adapterState = c.adapterState
                    adapterState.reset()
                    // A locked adapter state keeps its current holder after the reset.
                    if (!adapterState.locked) {
                        adapterState.holder = n
                    }
                }

                val viewModel = c.viewModel
                ContentMoreInfoViewModel.replaceItem(viewModel.itemData, e)
                ContentMoreInfoViewModel.replaceItem(viewModel.headerData, e)
                val controller = c.myWaveController
                if (controller != null && controller.isActive) {
                    controller.update(f, e)
                }

                // No playable content or no items: the popup is shown and the selection steps
                // below are skipped.
                if (!playable || items.isEmpty()) {
                    // Nothing playable: show the "not available" popup
                    val popupContext = DialogUtils.createThemedDialog(0, c)
                    val dialog = Dialog(popupContext, R.style.WaveDialogTheme)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setContentView(R.layout.dialog_my_wave_unavailable)
                    dialog.setCancelable(true)
                    // Colour 0 is fully transparent, so only the layout's own background is drawn.
                    dialog.window?.setBackgroundDrawable(ColorDrawable(0))
                    val poster: ImageView? = dialog.findViewById(R.id.ivMyWaveUnavailablePoster)
                    val titleView: TextView? = dialog.findViewById(R.id.tvMyWaveUnavailableTitle)
                    val ratingView: TextView? = dialog.findViewById(R.id.tvMyWaveUnavailableRating)
                    val yearView: TextView? = dialog.findViewById(R.id.tvMyWaveUnavailableYear)
                    val ratingIcon: View? = dialog.findViewById(R.id.ivMyWaveUnavailableRatingIcon)
                    val metaDivider: View? = dialog.findViewById(R.id.viewMyWaveUnavailableMetaDivider)
                    val metaRow: View? = dialog.findViewById(R.id.myWaveUnavailableMetaRow)
                    val messageView: TextView? = dialog.findViewById(R.id.tvMyWaveUnavailableMessage)
                    val overviewView: TextView? = dialog.findViewById(R.id.tvMyWaveUnavailableOverview)
                    val trailerButton: View? = dialog.findViewById<Button>(R.id.btnMyWaveUnavailableTrailer)
                    val closeButton: View? = dialog.findViewById<Button>(R.id.btnMyWaveUnavailableClose)
                    // Each view is optional; a view missing from the layout is skipped.
                    if (titleView != null) {
                        titleView.text = e.title
                    }
                    if (messageView != null) {
                        messageView.text = c.getString(R.string.ui_my_wave_no_available_title)
                    }
                    val overview = e.description
                    val rating = e.rating
                    val year = ContentMoreInfoActivity.extractYear(e.releaseDate)
                    if (yearView != null) {
                        if (TextUtils.isEmpty(year)) {
                            yearView.visibility = View.GONE
                        } else {
                            yearView.visibility = View.VISIBLE
                            yearView.text = year
                        }
                    }
                    // A rating of zero or below hides the rating text, icon and divider; the meta
                    // row still shows when a year exists.
                    val hasRating = rating > 0.0
                    if (ratingView != null) {
                        if (hasRating) {
                            // The default locale picks the separator: 7.46 shows as "7.5", or
                            // "7,5" under a French locale.
                            ratingView.text = String.format(Locale.getDefault(), "%.1f", rating)
                            ratingView.visibility = View.VISIBLE
                        } else {
                            ratingView.visibility = View.GONE
                        }
                    }
                    if (ratingIcon != null) {
                        ratingIcon.visibility = if (hasRating) View.VISIBLE else View.GONE
                    }
                    if (metaDivider != null) {
                        metaDivider.visibility = if (hasRating) View.VISIBLE else View.GONE
                    }
                    if (metaRow != null) {
                        metaRow.visibility = if (hasRating || !TextUtils.isEmpty(year)) View.VISIBLE else View.GONE
                    }
                    if (overviewView != null) {
                        if (TextUtils.isEmpty(overview)) {
                            overviewView.text = c.getString(R.string.btn_resume_indisponible)
                        } else {
                            overviewView.text = overview
                        }
                    }
                    if (poster != null) {
                        val options = RequestOptions()
                            .placeholder(R.drawable.default_image)
                            .error(R.drawable.default_image)
                            .fallback(R.drawable.default_image)
                            .transform(TopCropTransformation())
                        val posterUrl = e.posterUrl
                        val backdropUrl = e.backdropUrl
                        // The poster loads first; the backdrop is tried on error only if it is
                        // non-empty and differs. With no poster, the backdrop loads directly.
                        val request = if (!TextUtils.isEmpty(posterUrl)) {
                            var primary = Glide.with(poster).load(posterUrl).apply(options)
                            if (!TextUtils.isEmpty(backdropUrl) && !TextUtils.equals(posterUrl, backdropUrl)) {
                                primary = primary.error(Glide.with(poster).load(backdropUrl).apply(options))
                            }
                            primary
                        } else {
                            Glide.with(poster).load(backdropUrl).apply(options)
                        }
                        request.into(poster)
                    }
                    if (trailerButton != null) {
                        trailerButton.setOnClickListener(ClickDispatcher(c, dialog, e, 10))
                    }
                    if (closeButton != null) {
                        closeButton.setOnClickListener(CloseClickListener(dialog, 0))
                    }
                    DialogUtils.attachShowListener(dialog, DialogShowListener(c, dialog, trailerButton, 3), true)
                    DialogUtils.setDismissCallback(dialog, DismissDispatcher(c, poster, 9))
                    dialog.show()
                    return
                }

                if (canFastLaunch) {
                    // With canFastLaunch the list has one entry; a null entry falls through to the
                    // selection dialog.
                    val singleItem = if (items.isEmpty()) null else items[0]
                    if (singleItem != null) {
                        ContentMoreInfoActivity.rememberSelection(singleItem, e.tmdbId)
                        c.openSelection(singleItem)
                        return
                    }
                }

                // Multi-item: show title selection dialog
                val dialogCallback = SelectionCallback(c, e, 1)
                val list = ArrayList<StringPair>()
                for (item in items) {
                    val z1 = item is FilmEntity
                    val s1: String? = if (z1) {
                        val film = item as FilmEntity
                        ContentMoreInfoActivity.formatTitle(film.title, film.writer)
                    } else if (item is SerieEntity) {
                        val serie = item as SerieEntity
                        val displayTitle = if (!TextUtils.isEmpty(serie.backdropUrl)) serie.backdropUrl else serie.title
                        ContentMoreInfoActivity.formatTitle(displayTitle, serie.tagline)
                    } else {
                        item.toString()
                    }
                    val l1: Long = when (item) {
                        is FilmEntity -> item.endTime
                        is SerieEntity -> item.episodeNumber
                        else -> -1L
                    }
                    // Only positive ids get a playlist label; an unnamed id 3 shows
                    // text_playlist_default formatted with 3.
                    val s2 = if (l1 > 0) {
                        val playlistName = c.playlistNames.get(l1) as String?
                        if (TextUtils.isEmpty(playlistName)) {
                            c.getString(R.string.text_playlist_default, l1)
                        } else playlistName
                    } else null
                    list.add(StringPair(s1, s2))
                }
                // The same deadline, 350 ms after the dialog is built, goes to both the item
                // listener and the dialog listener.
                val dialogHideTime = SystemClock.uptimeMillis() + 350L
                val dialogContext = DialogUtils.createThemedDialog(0, c)
                val builder = AlertDialog.Builder(dialogContext, R.style.SubtitlesDialogTheme)
                // 16 dp in pixels: at density 2.0 this is 32 px, with 16 px bottom padding.
                val hPad = (16 * c.resources.displayMetrics.density).toInt()
                val customTitle = LinearLayout(dialogContext)
                customTitle.setPadding(hPad, hPad, hPad, hPad / 2)
                customTitle.orientation = LinearLayout.VERTICAL
                val dialogTitle = TextView(dialogContext)
                dialogTitle.text = dialogContext.getString(R.string.ui_my_wave_choose_title)
                dialogTitle.setTextColor(ThemeHelper.resolveColorResource(R.color.text_primary, dialogContext))
                dialogTitle.textSize = 18f
                dialogTitle.setTypeface(dialogTitle.typeface, Typeface.BOLD)
                val dialogSubtitle = TextView(dialogContext)
                dialogSubtitle.text = dialogContext.getString(R.string.ui_my_wave_choose_title_subtitle)
                dialogSubtitle.setTextColor(ThemeHelper.resolveColorResource(R.color.text_secondary, dialogContext))
                dialogSubtitle.textSize = 13f
                customTitle.addView(dialogTitle); customTitle.addView(dialogSubtitle)
                builder.setCustomTitle(customTitle)
                builder.setAdapter(
                    SubtitleOptionAdapter(dialogContext, list),
                    PlaylistSelectListener(c, dialogHideTime, items, dialogCallback)
                )
                val dialogListener = ChoiceDialogListener(c, dialogHideTime, items, dialogCallback)
                val alertDialog = builder.create()
                DialogUtils.setupDialog(alertDialog, dialogListener)
                DialogUtils.setDismissCallback(alertDialog, DismissListener(c, 4))
                alertDialog.show()
                // Width is 64% of the screen, truncated: 1920 px gives 1228 px.
                alertDialog.window?.let { it.setLayout((c.resources.displayMetrics.widthPixels * 0.64f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT) }
                return
            }

            KIND_MOREINFO_EW -> {
                val c = target as EpgChannelAssignmentEditorFragment
                val d = payload as Context
                val e = secondary as String?
                val b = requestId
                val f = extra as String?
                val n = tertiary as String?
                var saved = false
                val accountId = c.userId
                val playlistId = c.playlistId
                // Saves only with positive account and playlist ids, a known scope and a known
                // mode; otherwise saved stays false and is still reported.
                if (accountId > 0L && playlistId > 0L && ("channel" == e || "group" == e || "playlist" == e)
                    && ("custom" == f || "channel_name" == f)) {
                    val key = StringUtils.placeholderKey(accountId, playlistId, b, e)
                    // commit, not apply, so saved holds whether the write succeeded; a null text
                    // is stored as an empty string.
                    saved = d.applicationContext.getSharedPreferences("epg_placeholder_preferences_v1", 0).edit()
                        .putString(key + ".mode", f)
                        .putString(key + ".text", n?.trim() ?: "")
                        .putLong(key + ".updated_at", System.currentTimeMillis()).commit()
                }
                // The outcome is delivered only while the fragment is attached.
                c.runOnUiThreadIfAttached(androidx.fragment.app.h_2(c, saved, e, 4))

                return
            }

            KIND_MOREINFO_HW -> {
                val onStreamExpired = target as SearchResultAdapter2
                val d = payload as Long?
                val e = secondary as GlobalSearchViewHolder
                val f = extra as String?
                val b = requestId
                val n = tertiary as String?
                var result: String? = null
                try {
                    // Name order is customName, then originalName, then categoryId; a failed query
                    // leaves result null.
                    val group = onStreamExpired.database.groupDao().getGroupById(d!!)
                    if (group != null) {
                        result = SearchResultAdapter2.trimToNull(group.customName)
                        if (TextUtils.isEmpty(result)) result = SearchResultAdapter2.trimToNull(group.originalName)
                        if (TextUtils.isEmpty(result)) result = SearchResultAdapter2.trimToNull(group.categoryId)
                    }
                } catch (_: Exception) {}
                // The id leaves the pending set even when no title was found, so a later request
                // can try again; only non-empty titles are cached.
                synchronized(onStreamExpired.pendingTitleIds) { onStreamExpired.pendingTitleIds.remove(d) }
                if (!TextUtils.isEmpty(result)) {
                    synchronized(onStreamExpired.titleCache) { onStreamExpired.titleCache.put(d, result) }
                }
                // Binding is posted to the holder's view so it happens on the UI thread.
                e.itemView.post(ContentDispatchTask(onStreamExpired, e, f, b, result, n))
                return
            }

            KIND_MOREINFO_XT -> {
                val c = target as PlaybackSyncBinder
                val b = requestId
                val d = payload as SyncManager
                val e = secondary as StreamKey
                val f = extra as MediaRef
                val n = tertiary as SyncFlags
                // Applied only for the latest request sequence and when the F check passes.
                if (b == c.requestSeq && androidx.leanback.widget.j1_2.isActiveAccount(c.context as Context, c.onClear as androidx.lifecycle.LifecycleOwner, d, e)) {
                    c.onRequest = f
                    c.inWatchlist = n.playbackSynced
                    (c.onBeforeSync as Runnable).run()
                }
                return
            }

            else -> {
                val c = target as TrialManager
                val b = requestId
                val e = secondary
                val f = extra as ListSession
                val d = payload as Throwable?
                val n = tertiary as LookupResult?
                if (b != c.requestId) return

                // Cleared before the liveness checks, so it resets even when the result is then
                // dropped.
                c.actionPending = false
                // The token must be the same object as c.currentRequest, not merely equal.
                if (!c.isActive() || e !== c.currentRequest || !f.isSessionValid()) return
                // State changes only on success; the toast and onUpdate run for success and error
                // alike.
                if (d == null) c.state = n
                val message = if (d == null) R.string.privavia_queued else ArrayUtils.errorMessageRes(d)
                PlaylistUtils.makeWaveToast(c.context, c.context.getString(message), Toast.LENGTH_SHORT).show()
                (c.onUpdate as Runnable).run()
                return
            }
        }
    }

    /**
     * Kind 6 and any other value not listed here go to the TrialManager branch.
     */
    companion object {
        private const val KIND_MOREINFO_MW = 0
        private const val KIND_MOREINFO_EW = 1
        private const val KIND_MOREINFO_KR = 2
        private const val KIND_MOREINFO_TR = 3
        private const val KIND_MOREINFO_HW = 4
        private const val KIND_MOREINFO_XT = 5
    }
}
