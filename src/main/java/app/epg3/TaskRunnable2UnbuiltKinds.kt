// Kinds of TaskRunnable2 that nothing in this tree builds and that cannot compile here (classes or members that exist nowhere / another version of the screen); set apart as they are, out of the build.
package app.epg3

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.DispatchTask as UiDispatchTask
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.ProgramGuideGridView
import kotlin.jvm.internal.Ref
import com.albevo.wavetvplayer.R
import android.app.Dialog
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import moreinfo.AdapterHolder
import app.core.PlaylistUtils
import app.core.TopCropTransformation
import app.sports.DismissDispatcher
import app.sports.DismissListener
import app.theme2.ThemeHelper
import app.ui.ClickDispatcher
import common.DialogShowListener
import app.ui.MediaItem2
import app.ui.PlaylistSelectListener
import ui.DialogUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.albevo.wave_iptv.ContentMoreInfoActivity
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.viewmodels.ContentMoreInfoViewModel
import java.util.Locale

/**
 * Runnable whose kind picks one of three bodies: 0 handles a finished load on the more-info
 * screen, and 2 and 3 restore focus in the EPG guide. The generic fields are cast differently for
 * each kind.
 */
class TaskRunnable2UnbuiltKinds(
    @JvmField val target: Any?,
    @JvmField val requestId: Long,
    @JvmField val payload: Any?,
    @JvmField val secondary: Any?,
    @JvmField val extra: Any?,
    @JvmField val tertiary: Any?,
    @JvmField val kind: Int,
) : Runnable {

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            // For this kind, target is the screen, requestId the load id, payload a load error,
            // secondary the loaded item, extra the previous item and tertiary an adapter holder. A
            // result whose id no longer matches loadRequestId is stale and dropped without
            // touching the indicator, which belongs to the newer load.
            KIND_MOREINFO_MW -> {
                val c = target as ContentMoreInfoActivity
                val b = requestId
                val d = payload as Throwable?
                val e = secondary as MediaItem2?
                val n = tertiary as AdapterHolder?
                val f = extra as MediaItem2?
                if (b != c.loadRequestId || c.isFinishing || c.isDestroyed) return

                c.isLoading = false
                c.loadingIndicator.hide()

                // Both an error and a missing item end with just a toast; the loading indicator
                // was already hidden above.
                if (d != null || e == null) {
                    PlaylistUtils.makeWaveToast(c, c.getString(R.string.error_impossible_charger_informations), Toast.LENGTH_SHORT).show()
                    return
                }

                val hero   = e.hero
                val playable = e.playable
                val items  = e.playlistId

                // Fast launch needs a playable item that is not a hero and has exactly one entry.
                // For example, a playable item with two entries gives false and leads to the
                // choice dialog.
                val canFastLaunch = playable && !items.isEmpty() && !hero && items.size <= 1

                // Unless the screen launches directly, the adapter state is reset and takes the
                // new holder, but only while it is not locked.
                if (!canFastLaunch) {
                    val adapterState = c.adapterState
                    adapterState.reset()
                    if (!adapterState.locked) {
                        adapterState.holder = n
                    }
                }

                val viewModel = c.viewModel
                // The loaded item replaces the old one in both the item data and the header data.
                // An active My Wave controller gets the previous and the new item.
                ContentMoreInfoViewModel.replaceItem(viewModel.itemData, e)
                ContentMoreInfoViewModel.replaceItem(viewModel.headerData, e)
                val controller = c.myWaveController
                if (controller != null && controller.isActive) {
                    controller.update(f, e)
                }

                // An item that is not playable, or has no entries, gets the unavailable popup
                // instead of playback or a choice.
                if (!playable || items.isEmpty()) {
                    // Nothing playable: show the "not available" popup
                    val popupContext = DialogUtils.createThemedDialog(0, c)
                    val dialog = Dialog(popupContext, R.style.WaveDialogTheme)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setContentView(R.layout.dialog_my_wave_unavailable)
                    dialog.setCancelable(true)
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
                    // The rating shows with one decimal only when above zero, for example 7.84 as
                    // "7.8" in the default locale. The meta row stays visible if either the rating
                    // or the year is present.
                    val hasRating = rating > 0.0
                    if (ratingView != null) {
                        if (hasRating) {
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
                            // An empty description falls back to a fixed string, so the overview
                            // area is never blank.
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
                        // The poster URL is tried first. If a different backdrop URL exists, it is
                        // chained as the error fallback. Without a poster URL, the backdrop is
                        // loaded directly. The default image covers a missing or failing load.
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
                    // The show listener gets the trailer button; the dismiss callback gets the
                    // poster view.
                    DialogUtils.attachShowListener(dialog, DialogShowListener(c, dialog, trailerButton, 3), true)
                    DialogUtils.setDismissCallback(dialog, DismissDispatcher(c, poster, 9))
                    dialog.show()
                    return
                }

                if (canFastLaunch) {
                    // The selection is remembered with the item's TMDB id before it is opened.
                    val singleItem = if (items.isEmpty()) null else items[0]
                    if (singleItem != null) {
                        ContentMoreInfoActivity.rememberSelection(singleItem, e.tmdbId)
                        c.openSelection(singleItem)
                        return
                    }
                }

                // Multi-item: show title selection dialog
                val dialogCallback = SelectionCallback(c, e, 1)
                // Each entry becomes a row of title and playlist label. A film's title is
                // formatted with its writer field. Entries of any other type show their string
                // form.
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
                    // A positive value is looked up in playlistNames. An unnamed id falls back to
                    // the default text with the number, and zero or less gives no second line.
                    val s2 = if (l1 > 0) {
                        val playlistName = c.playlistNames.get(l1) as String?
                        if (TextUtils.isEmpty(playlistName)) {
                            c.getString(R.string.text_playlist_default, l1)
                        } else playlistName
                    } else null
                    list.add(StringPair(s1, s2))
                }
                // The same uptime mark, 350 ms from now, goes to both the list click listener and
                // the dialog listener.
                val dialogHideTime = SystemClock.uptimeMillis() + 350L
                val dialogContext = DialogUtils.createThemedDialog(0, c)
                val builder = AlertDialog.Builder(dialogContext, R.style.SubtitlesDialogTheme)
                // Padding is 16 dp in pixels, for example 32 px at density 2.0, with half of that
                // at the bottom.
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
                // The width is set after show to 64% of the screen width, for example 1228 px on a
                // 1920 px screen. The height wraps the content.
                alertDialog.window?.let { it.setLayout((c.resources.displayMetrics.widthPixels * 0.64f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT) }
                return
            }

            // For this kind, target is the guide fragment, requestId the focus request id, payload
            // a ref to the pending request, secondary the guide grid, extra the row's adapter
            // position and tertiary the key passed to findTargetPosition. Work stops if a newer
            // request took over or the pending request's start time changed.
            KIND_MOREINFO_KR -> {
                val c = target as EpgFragment
                val b = requestId
                val d = payload as Ref.ObjectRef<PendingFocusRequest>
                val e = secondary as ProgramGuideGridView<*>
                val f = extra as Int
                val n = tertiary as String?
                if (!c.isCurrentFocusRequest(b)) return

                val pending = c.focusRequest
                if (pending == null || pending.startedAt != d.element.startedAt) return

                val row = e.findViewHolderForAdapterPosition(f)
                val rv: View? = row?.itemView
                // If the row is not laid out yet, the restore is finished as failed when a retry
                // is still allowed, and cleared otherwise.
                if (rv == null) {
                    if (c.canRetryFocus(d.element)) {
                        c.finishFocusRestore(false)
                    } else {
                        c.clearFocusRestore()
                    }
                    return
                }

                // Outside the EPG view mode, without an inner row list or adapter, or with a
                // layout manager that is not linear, focus falls back to the whole row. A failed
                // fallback clears the restore.
                if (c.viewMode != ViewMode.EPG) {
                    if (c.focusRowFallback(rv, e))
                        c.finishFocusRestore(true)
                    else {
                        c.clearFocusRestore()
                    }
                    return
                }

                val xr = rv.findViewById<RecyclerView>(R.id.row)
                if (xr == null || xr.adapter == null) {
                    if (c.focusRowFallback(rv, e)) {
                        c.finishFocusRestore(true)
                    } else {
                        c.clearFocusRestore()
                    }
                    return
                }

                val targetPos: Ref.IntRef = Ref.IntRef()
                targetPos.element = c.findTargetPosition(f, n)
                // When no target is found but the inner list has items, the first item is used. An
                // empty list keeps the negative position.
                if (targetPos.element < 0 && (xr.adapter?.itemCount ?: 0) > 0) {
                    targetPos.element = 0
                }

                val lm = xr.layoutManager
                if (lm !is LinearLayoutManager) {
                    if (c.focusRowFallback(rv, e)) {
                        c.finishFocusRestore(true)
                    } else {
                        c.clearFocusRestore()
                    }
                    return
                }

                // The final focus step is posted on the inner list, so it runs on a later
                // main-thread turn. The dispatch task carries the same request id and pending ref.
                val focusAction = EpgFocusAction(c, b, d, xr, targetPos, rv, e, n)
                xr.post(UiDispatchTask(c, b, d, focusAction, 8))
                return
            }

            // For this kind, payload is the list that must hold focus, secondary the list whose
            // item is focused, extra the item position and tertiary a fallback view. Only the
            // current request acts. The outer list gains focus first if needed, and the fallback
            // view takes focus if focusRowItem fails.
            KIND_MOREINFO_TR -> {
                val c = target as EpgFragment
                val b = requestId
                val d = payload as RecyclerView
                val e = secondary as RecyclerView
                val f = extra as Ref.IntRef
                val n = tertiary as View?
                if (!c.isCurrentFocusRequest(b)) return
                if (!d.hasFocus()) {
                    d.requestFocus()
                }
                if (!c.focusRowItem(e, f.element, n, true)) {
                    if (n != null) {
                        n.requestFocus()
                    }
                }

                return
            }
        }
    }

    /**
     * No constant names kind 1, and run has no branch for it or for any kind other than 0, 2 and
     * 3, so those do nothing.
     */
    companion object {
        private const val KIND_MOREINFO_MW = 0
        private const val KIND_MOREINFO_KR = 2
        private const val KIND_MOREINFO_TR = 3
    }
}
