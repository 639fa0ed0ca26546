package ui

import android.widget.TextView

import androidx.core.content.ContextCompat

import com.albevo.wavetvplayer.R

/** Shared view styling. */
object ViewStyles {

    /**
     * Styles a TextView as a tab, as the sports day selector's TabViewHolder does: it takes focus
     * and clicks, shows one line, and uses the tab selector background and text colours, whose
     * selected state marks the shown tab.
     */
    @JvmStatic
    fun applyTabStyle(tabView: TextView) {
        tabView.isFocusable = true
        tabView.isFocusableInTouchMode = true
        tabView.isClickable = true
        tabView.maxLines = 1
        // Padding is read before the background is set and restored after it, because
        // setBackgroundResource can replace padding with the drawable's own.
        val start = tabView.paddingStart
        val top = tabView.paddingTop
        val end = tabView.paddingEnd
        val bottom = tabView.paddingBottom
        tabView.setBackgroundResource(R.drawable.my_wave_tab_selector)
        tabView.setPaddingRelative(start, top, end, bottom)
        tabView.setTextColor(ContextCompat.getColorStateList(tabView.context, R.color.my_wave_tab_text_selector))
    }
}
