/*
 * Handles D-pad key presses on a tab button of a TvMyWaveFragment, with two behaviours chosen by
 * the mode value: 0 runs legacy, and any other value runs v5. Only key-down events are handled, so
 * key-up and null events return false. Returning true consumes the key and keeps focus where it
 * is. Returning false lets Android's default focus search move focus. The two behaviours differ
 * only on DOWN: legacy hands focus to the fragment's content, while v5 moves focus to a recording
 * sub-tab button.
 */
package app.callbacks

import android.view.KeyEvent
import android.view.View
import android.widget.Button
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment

class ButtonKeyListener (tvMyWaveFragment: TvMyWaveFragment, button: Button, type: Int): View.OnKeyListener {
    val fragment = tvMyWaveFragment
    val buttond=button
    val mode = type
    override fun onKey(view: View?, keycode: Int, keyevent: KeyEvent?): Boolean{
        fun v5(): Boolean {
            when (keycode) {
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    //selected sub-tab first, planned recordings as fallback
                    val target = fragment.recordingSubTab.let { fragment.recordingSubTabButtons[it] }
                        ?: fragment.recordingSubTabButtons[ChannelTab.RECORDINGS_PLANNED]
                        ?: return false

                    // The target is looked up before the sub-tabs are refreshed. The refresh runs
                    // whether or not focus then succeeds.
                    fragment.updateRecordingSubTabs()
                    // An attached target returns its own requestFocus result. A detached one gets
                    // a FocusRequester posted to its message queue and the key is consumed, so
                    // default focus search does not move focus elsewhere in the meantime.
                    return if (target.isAttachedToWindow) target.requestFocus() else {
                        target.post(
                            FocusRequester(
                                target, 1
                            ))
                        true
                    }
                }
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    // LEFT is consumed only on the first visible tab button. From any other button
                    // it returns false, so focus moves to the left neighbour as usual.
                    if (buttond != fragment.findFirstVisibleTabButton()) return false
                    else {
                        // If focusJaldaVik returns false, the host, cast to EpgFragment, gets the
                        // key. The key is consumed either way.
                        if (!fragment.focusJaldaVik()) {
                            //fallback to fragment
                            (fragment.host as EpgFragment?)?.handleDpadLeft()
                        }
                        return true
                    }

                }

                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    // On the last visible button RIGHT is consumed, so focus cannot leave the tab
                    // row to the right.
                    if (buttond != fragment.findLastVisibleTabButton()) return false
                    else return true
                }

                // UP is always consumed, so focus never leaves the tab row upward.
                KeyEvent.KEYCODE_DPAD_UP -> {
                    return true
                }

                else -> {
                    return false
                }
            }
        }
        fun legacy(): Boolean {
            return when (keycode) {
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    fragment.focusContent(true,false)
                    true
                }
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    if (buttond != fragment.findFirstVisibleTabButton()) false
                    else {
                        if (!fragment.focusJaldaVik()) {
                            //fallback to fragment
                            (fragment.host as EpgFragment?)?.handleDpadLeft()
                        }
                        true
                    }

                }
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    if (buttond != fragment.findLastVisibleTabButton()) false
                    else true
                }
                KeyEvent.KEYCODE_DPAD_UP -> {
                    true
                }
                else -> {
                    false
                }
            }
        }
        // A null event or any action other than ACTION_DOWN is not handled.
        return if (keyevent!= null && keyevent.action == KeyEvent.ACTION_DOWN) {
                if (mode ==0){
                    legacy()
                }else{
                    v5()
                }
        } else {
            false
        }


    }

}
