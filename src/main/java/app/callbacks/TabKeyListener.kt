/*
 * Handles D-pad key presses on a recording sub-tab button, with two behaviours chosen by type: 0
 * runs legacy, and any other value runs v5. Both ignore everything but ACTION_DOWN. Both return
 * true to consume a key and false to let default focus search move focus. DOWN works the same in
 * both: it checks whether the tab's section has items, and an empty planned-recordings tab hands
 * focus to the fragment's create button.
 */
package app.callbacks

import android.view.KeyEvent
import android.view.View
import android.widget.Button
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment

class TabKeyListener(
    val tvMyWaveFragment: TvMyWaveFragment,
    val tabKey: ChannelTab,
    val button: Button,
    val type: Int
) : View.OnKeyListener {

    /**
     * This is the one tab whose empty state is routed to focusEmptyCreateButton on DOWN.
     */
    private val plannedTab = ChannelTab.RECORDINGS_PLANNED

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        fun legacy(): Boolean {
            if (event.action != KeyEvent.ACTION_DOWN) return false
            return when (keyCode) {
                // In legacy, RIGHT and LEFT are consumed only on the last or first button in the
                // sub-tab map's iteration order, which keeps focus inside the sub-tab row.
                KeyEvent.KEYCODE_DPAD_RIGHT -> button == tvMyWaveFragment.recordingSubTabButtons.values.lastOrNull()
                KeyEvent.KEYCODE_DPAD_LEFT -> button == tvMyWaveFragment.recordingSubTabButtons.values.firstOrNull()
                KeyEvent.KEYCODE_DPAD_UP -> {
                    // UP moves focus to the RECORDINGS top tab. It returns false if that button is
                    // missing or refuses focus, so default handling continues.
                    tvMyWaveFragment.topTabButtons[LibrarySection.RECORDINGS]?.requestFocus() == true
                }

                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    // isEmpty is true when the section is missing or its items are null or empty.
                    val isEmpty = tvMyWaveFragment.sectionFor(tabKey)?.items.isNullOrEmpty()
                    if (tabKey == plannedTab && isEmpty) {
                        tvMyWaveFragment.focusEmptyCreateButton() //an empty planned tab lets the fragment decide
                    } else {
                        // An empty section consumes DOWN, since there are no cards to move into. A
                        // non-empty one returns false, so focus moves down into the cards.
                        isEmpty
                    }
                }

                else -> false
            }
        }

        fun v5(): Boolean {
            if (event.action != KeyEvent.ACTION_DOWN) {
                return false
            }
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    val isEmpty = tvMyWaveFragment.sectionFor(tabKey)?.items.isNullOrEmpty()
                    return if (tabKey == plannedTab && isEmpty) {
                        tvMyWaveFragment.focusEmptyCreateButton()
                    } else {
                        isEmpty
                    }
                }

                KeyEvent.KEYCODE_DPAD_LEFT -> {

                    // In v5, LEFT on the first visible tab button tries focusJaldaVik and falls
                    // back to the host. On any other button it falls through to return false.
                    if (button == tvMyWaveFragment.findFirstVisibleTabButton()) {
                        if (!tvMyWaveFragment.focusJaldaVik()) {
                            //fallback to fragment
                            (tvMyWaveFragment.host as EpgFragment?)?.handleDpadLeft()
                        }
                        return true
                    }


                }

                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    // On the last visible button RIGHT is consumed. Elsewhere it falls through to
                    // false.
                    if (button == tvMyWaveFragment.findLastVisibleTabButton()) {
                        return true //keep focus on the last button
                    }

                }

                // In v5, UP is always consumed, whereas legacy moves focus to the RECORDINGS top
                // tab.
                KeyEvent.KEYCODE_DPAD_UP ->
                    return true
            }
            return false
        }
        return when (type) {
            0 -> legacy()
            else -> v5()
        }
    }
}
