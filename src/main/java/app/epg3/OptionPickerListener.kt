/*
 * Tracks whether the EPG fragment's options picker ended on a choice that needs follow-up.
 * Selecting an option stores its index on the fragment and sets changed, unless that option is, by
 * identity, the resize item or the current-program item. Cancelling clears the flag and closes the
 * picker. Dismissing calls onOptionsClosed only while the flag is unset, so a changed selection is
 * not closed here.
 */
package app.epg3

import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Intrinsics
import kotlin.jvm.internal.Ref
import app.playback.ListItem
import app.playback.OptionsCallback

class OptionPickerListener(
    private val fragment:  EpgFragment,
    private val changed:   Ref.BooleanRef,
    private val options:   List<ListItem>,
    private val resizeOption:         Ref.ObjectRef<ListItem?>,
    private val currentProgramOption: Ref.ObjectRef<ListItem?>
) : OptionsCallback {
    override fun onOptionSelected(i: Int) {
        fragment.selectedOptionIndex = i
        changed.element = options[i] !== initialized(resizeOption, "resizeOption") &&
                          options[i] !== initialized(currentProgramOption, "currentProgramOption")
    }

    override fun onCancelled() {
        changed.element = false
        fragment.onOptionsClosed()
    }

    override fun onDismiss() {
        if (!changed.element) {
            fragment.onOptionsClosed()
        }
    }

    // The refs hold lateinit locals; reading one before it is set fails like the local would.
    private fun initialized(ref: Ref.ObjectRef<ListItem?>, name: String): ListItem? {
        val value = ref.element
        if (value == null) {
            Intrinsics.throwUninitializedPropertyAccessException(name)
        }
        return value
    }
}
