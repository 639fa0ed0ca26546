// Kind 0 of FavoriteLongClickListener (a favourite row's long press: its delete/reorder popup), which nothing running builds
// (only FavoriteChannelViewHolder.bind, in FavoriteChannelViewHolderUnbuiltKinds, on a holder only set-apart code builds)
// and which cannot compile here: it builds the set-apart PopupOptionClickListener popup kinds and reads members another
// version of EpgFragment has (selectedPlaybackParams, canEditFavorites); set apart as it is, out of the build.
package app.epg3

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.recyclerview.widget.RecyclerView
import app.core.AppUtils
import app.core.FontApplier
import app.playback.PlaybackParams
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wavetvplayer.R
import kotlin.jvm.internal.Ref

/**
 * Long-click listener whose three untyped fields are cast according to kind: kind 0 expects the
 * favourite row's holder, its EpgPlayerListener and the row's channel, and any other kind leaves
 * the long press unconsumed by returning false.
 */
class FavoriteLongClickListenerUnbuiltKinds(
    val f: Any?,
    val s: Any?,
    val t: Any?,
    val kind: Int,
) : View.OnLongClickListener {

    /**
     * Kind 0 returns true even when no popup appears (no position, a move in progress, editing
     * refused, no context or no delete row), so the long press is always consumed.
     */
    override fun onLongClick(view: View): Boolean {
        return when (kind) {
            0 -> {
                val holder = f as FavoriteChannelViewHolder
                val binder = s as EpgPlayerListener
                val channel = t as ChaineTVEntity
                // bindingAdapterPosition is NO_POSITION while the holder is not bound to a settled
                // adapter position, and then the press does nothing.
                val adapterPosition = holder.bindingAdapterPosition
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    // The channel index passed to the options is one less than the adapter
                    // position; for example, adapter position 3 gives channel index 2.
                    val channelIndex = adapterPosition - 1
                    with(binder.fragment) {
                        // While a favourite is being moved, a long press opens no popup.
                        if (favoriteMoveState != null) {
                            return@with
                        }
                        // The card whose favourites are edited is selectedPlaybackParams when set,
                        // otherwise the binder's listener.
                        val selectedCard = selectedPlaybackParams ?: binder.listener
                        if (!canEditFavorites(currentGroup, selectedCard)) {
                            return@with
                        }
                        val ctx = context ?: return@with
                        // Closes any earlier popup first so activePopup tracks only one.
                        dismissOptionsPopup()
                        val popupView = LayoutInflater.from(ctx).inflate(R.layout.favorite_options_tooltip, null)
                        FontApplier.applyFontToView(
                            AppUtils.getTextFontId(ctx),
                            popupView,
                        )
                        // The popup cannot work without the delete row, so it is required; the
                        // reorder row and the divider are optional and reached through safe calls.
                        val deleteOption = popupView.findViewById<LinearLayout>(R.id.deleteFavoriteOption) ?: return@with
                        val reorderOption = popupView.findViewById<LinearLayout>(R.id.reorderFavoriteOption)
                        val optionsDivider = popupView.findViewById<View>(R.id.favoriteOptionsDivider)

                        // The reorder row must be visible and focusable, because
                        // FavoriteOptionKeyListener kind 0 on the delete row moves focus down only
                        // to a visible, focusable target.
                        reorderOption?.visibility = View.VISIBLE
                        reorderOption?.isFocusable = true
                        reorderOption?.isFocusableInTouchMode = true
                        optionsDivider?.visibility = View.VISIBLE

                        // Shared flag handed to the popup's dismiss and click listeners.
                        val isDeleteEnabled = Ref.BooleanRef()
                        // One shared object starting at true is handed to the dismiss listener and
                        // to both option listeners, so each of them sees changes made by the
                        // others.
                        isDeleteEnabled.element = true

                        val popup = PopupWindow(
                            popupView,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            true,
                        )
                        // The true passed to the constructor makes the popup focusable, so its
                        // rows receive D-pad keys; being outside-touchable, it closes on a tap
                        // outside.
                        popup.animationStyle = android.R.style.Animation_Dialog
                        popup.isOutsideTouchable = true
                        // The dismiss listener is given the long-pressed view as well as the popup
                        // and the shared flag.
                        popup.setOnDismissListener(PopupDismissListener(this, popup, isDeleteEnabled, view))

                        // Option kind 0 is the delete action and kind 1 the reorder action; both
                        // get the same card, channel and channel index.
                        deleteOption.setOnClickListener(
                            PopupOptionClickListener(isDeleteEnabled, popup, this, selectedCard, channel, channelIndex, 0)
                        )
                        reorderOption?.setOnClickListener(
                            PopupOptionClickListener(isDeleteEnabled, popup, this, selectedCard, channel, channelIndex, 1)
                        )
                        // Each row's key listener is given the other row, so down and up move
                        // focus between them.
                        deleteOption.setOnKeyListener(FavoriteOptionKeyListener(reorderOption, popup, 0))
                        reorderOption?.setOnKeyListener(FavoriteOptionKeyListener(deleteOption, popup, 1))

                        // Measuring with UNSPECIFIED gives the popup's natural size before it is
                        // shown, which the position below needs.
                        popupView.measure(
                            View.MeasureSpec.UNSPECIFIED,
                            View.MeasureSpec.UNSPECIFIED,
                        )
                        val popupWidth = popupView.measuredWidth
                        val popupHeight = popupView.measuredHeight
                        val anchorLoc = IntArray(2)
                        view.getLocationOnScreen(anchorLoc)
                        // The popup is centred over the anchor and placed 10 px above it, clamped
                        // to the screen top. For example, with the anchor at x 100, width 200 and
                        // a popup 120 wide, x = 100 + 100 - 60 = 140. With the anchor top at 50
                        // and a popup 80 high, y = 50 - 80 - 10 = -40, which becomes 0.
                        val x = anchorLoc[0] + view.width / 2 - popupWidth / 2
                        val y = (anchorLoc[1] - popupHeight - 10).coerceAtLeast(0)

                        // Showing needs an attached window; a failure inside runCatching leaves
                        // activePopup unset and focus unmoved.
                        if (view.isAttachedToWindow) {
                            runCatching {
                                popup.showAtLocation(view, Gravity.NO_GRAVITY, x, y)
                                // activePopup is set only after showAtLocation returns, so a popup
                                // that failed to show is never tracked.
                                activePopup = popup
                                deleteOption.requestFocus()
                            }
                        }
                    }
                }
                true
            }
            else -> false
        }
    }
}
