package app.ui2

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.AppUtils
import app.core.FontApplier
import app.timeshift.DispatchFunction
import app.ui.FocusRunnable
import app.ui.adapter.MixedRowAdapter
import com.albevo.wavetvplayer.R
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

/**
 * Tooltip-style group picker built from the `custom_group_picker_tooltip`
 * layout. It is anchored above the given view, or below it when there is
 * not enough room above.
 */
object GroupPickerTooltip {

    /**
     * Show a group-picker tooltip near [anchor].
     *
     * @param ctx          context used to inflate and measure the tooltip
     * @param anchor       the view to anchor the tooltip to
     * @param title        title text
     * @param groups       list of group names to show
     * @param onSelect     callback when a group is selected
     * @param onDismiss    callback when the tooltip closes
     * @return the popup window (or null if the group list is empty)
     */
    @JvmStatic
    fun showGroupPicker(
        ctx: Context,
        anchor: View,
        title: String,
        groups: List<String>,
        onSelect: (String) -> Unit,
        onDismiss: () -> Unit
    ): PopupWindow? {
        // An empty list returns null before anything is inflated or shown, so callers must handle
        // a null window.
        if (groups.isEmpty()) return null

        val root = LayoutInflater.from(ctx)
            .inflate(R.layout.custom_group_picker_tooltip, null)
        FontApplier.applyFontToView(AppUtils.getTextFontId(ctx), root)

        val tvTitle = root.findViewById<TextView>(R.id.tvPickerTitle)
        val recycler = root.findViewById<RecyclerView>(R.id.rvGroupPicker)
        val emptyHint = root.findViewById<TextView>(R.id.tvPickerEmpty)

        tvTitle.text = title
        emptyHint.visibility = View.GONE

        recycler.layoutManager = app.util.AppUtils.newFocusLayoutManager()
        // The selection callback reaches the popup through this holder, which
        // is filled in once the window has been created below.
        val popupRef = Ref.ObjectRef<PopupWindow>()
        val adapter = MixedRowAdapter(groups, DispatchFunction(onSelect, popupRef, 7))
        recycler.adapter = adapter

        val pw = PopupWindow(
            root,
            (280 * ctx.resources.displayMetrics.density).roundToInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
        // The holder is filled before showAtLocation, so no row can be selected while it is still
        // empty.
        popupRef.element = pw
        pw.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        pw.isOutsideTouchable = true
        pw.setAnimationStyle(android.R.style.Animation_Dialog)
        pw.setOnDismissListener { onDismiss() }

        // Calculate the best anchor position
        val dm = ctx.resources.displayMetrics
        val screenW = dm.widthPixels
        val screenH = dm.heightPixels
        // This matches the window width passed above; at density 2.0 it is 560 px. Measuring at
        // this exact width keeps measuredHeight in line with the shown size.
        val popupWidth = (280 * dm.density).roundToInt()
        root.measure(
            View.MeasureSpec.makeMeasureSpec(popupWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(screenH, View.MeasureSpec.AT_MOST)
        )
        val actualHeight = root.measuredHeight
        // This replaces WRAP_CONTENT with the measured height, so the above/below choice and the
        // shown height agree.
        pw.height = actualHeight

        val loc = IntArray(2)
        anchor.getLocationOnScreen(loc)
        val ax = loc[0]
        val ay = loc[1]
        val aw = anchor.width
        val ah = anchor.height

        // This centres the popup on the anchor. For an anchor at x=100 with width 200 and a 560 px
        // popup, 100+100-280 = -80, which the next line clamps to 0.
        var popupX = ax + (aw / 2) - (popupWidth / 2)
        // Prefer showing above the anchor, using the measured height.
        var popupY = ay - actualHeight

        if (popupX < 0) popupX = 0
        if (popupX + popupWidth > screenW) popupX = screenW - popupWidth
        if (popupY < 0) {
            // Not enough room above — show below instead.
            popupY = ay + ah
            // If that overflows the bottom too, clamp so it at least fits.
            if (popupY + actualHeight > screenH) {
                // When the popup is taller than the screen, coerceAtLeast(0) keeps its top on
                // screen and the bottom is cut off.
                popupY = (screenH - actualHeight).coerceAtLeast(0)
            }
        }

        pw.showAtLocation(anchor, Gravity.NO_GRAVITY, popupX, popupY)

        // Posted so that it runs on a later message-queue turn, after showAtLocation has returned.
        recycler.post(FocusRunnable(recycler, 2))

        return pw
    }
}
