/*
 * Handles keys on a settings section header that can be expanded or collapsed. Select keys go to
 * the fragment's key-up helper together with a toggle action. D-pad keys move focus between
 * headers or into content, or expand or collapse the section. The section list and focus index are
 * mutable holders, shared with the click listener and the fragment, so every handler sees the
 * current list.
 */
package app.sports

import android.view.KeyEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment
import kotlin.jvm.internal.Ref

class SettingsKeyListener(
    fragment: TvMyWaveSportsFragment,
    val section: Section,
    val focusIndex: Ref.IntRef,
    val sections: Ref.ObjectRef<List<Section>?>,
    val animDistance: Float,
    val decelerateInterpolator: DecelerateInterpolator,
    val accelerateInterpolator: AccelerateInterpolator,
    val rootView: View
) : View.OnKeyListener {
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        // Select keys are checked before the action filter, so both down and up events reach
        // handleKeyUp.
        if (TvMyWaveSportsFragment.isSelectKey(keyCode)) {
            return TvMyWaveSportsFragment.handleKeyUp(
                event,
                SportsToggleAction(
                    section,
                    focusIndex,
                    sections,
                    animDistance,
                    decelerateInterpolator,
                    accelerateInterpolator
                )
            )
        }
        // Direction keys act only on key-down. A null event or a key-up falls through and returns
        // false.
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_UP -> {
                    // The section list must be assigned before any key arrives, or this throws.
                    val list = sections.element
                        ?: throw UninitializedPropertyAccessException("lateinit property settingsSections has not been initialized")
                    // If the section is missing from the list, index is -1, so getOrNull(-2)
                    // yields null and the key is still consumed.
                    val index = list.indexOf(section)
                    // Up from the first section leaves the list and focuses the root view.
                    if (index == 0) return rootView.requestFocus()
                    val list2 = sections.element
                        ?: throw UninitializedPropertyAccessException("lateinit property settingsSections has not been initialized")
                    val previousSection = list2.getOrNull(index - 1)
                    // Nothing to move to still counts as handled
                    return previousSection?.header?.requestFocus() ?: true
                }

                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    // Down enters the section's content when it is expanded, and otherwise moves
                    // to the next section.
                    return if (section.expanded) section.focusContent() else TvMyWaveSportsFragment.focusNextSection(sections, section)
                }

                // Left always collapses and consumes the key, even when the section is already
                // collapsed.
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    TvMyWaveSportsFragment.toggleSection(focusIndex, sections, animDistance, decelerateInterpolator, accelerateInterpolator, section, false)
                    return true
                }

                // Right on an expanded section is not consumed, so it reaches the final return
                // false and default focus handling applies.
                KeyEvent.KEYCODE_DPAD_RIGHT -> if (!section.expanded) {
                    TvMyWaveSportsFragment.toggleSection(focusIndex, sections, animDistance, decelerateInterpolator, accelerateInterpolator, section, true)
                    return true
                }
            }
        }
        return false
    }
}
