// Kinds of EditorClickListener that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.clicks

import android.content.DialogInterface
import androidx.media3.ui.OptionsConfirmListener
import com.albevo.wave_iptv.ui.fragments.NameRulesEditorFragment
import com.albevo.wavetvplayer.R
import ui.DialogUtils

class EditorClickListenerUnbuiltKinds(
    private val fragment: NameRulesEditorFragment,
    private val arity: Int
) : android.view.View.OnClickListener {
    override fun onClick(v: android.view.View) {
        when (arity) {
            2 -> {
                val selectedGroup = NameRulesEditorFragment.findSelectedPreset(fragment.state)
                // With no selected preset the button does nothing.
                if (selectedGroup != null) {
                    val optionLabels = arrayOf(
                        fragment.getString(R.string.name_rules_option_ignore_case),
                        fragment.getString(R.string.name_rules_option_trim_spaces),
                        fragment.getString(R.string.name_rules_option_block_empty)
                    )
                    // This array is in the same order as optionLabels. MultiChoiceListener updates it,
                    // and the confirm listener reads the same array.
                    val checkedItems = booleanArrayOf(
                        selectedGroup.ignoreCaseForRemoval,
                        selectedGroup.trimWhitespace,
                        selectedGroup.blockEmptyResults
                    )
                    val dialogBuilder = DialogUtils.createBuilder(fragment.requireContext())
                    dialogBuilder.setTitle(R.string.ui_options)
                    dialogBuilder.setMultiChoiceItems(
                        optionLabels,
                        checkedItems,
                        MultiChoiceListener(checkedItems, 0)
                    )
                    DialogUtils.buildDialog(
                        dialogBuilder.setNegativeButton(
                            R.string.text_annuler,
                            null as DialogInterface.OnClickListener?
                        ).setPositiveButton(
                            R.string.btn_confirmer,
                            OptionsConfirmListener(fragment, checkedItems, 11)
                        ),
                        null
                    ).show()
                    return
                }
                return
            }

            else -> {
                val model = fragment.getViewModel()
                val selectedGroup = model.findSelectedGroup()
                // A preview is requested only for a selected group with at least one step. Each
                // click writes the current time as a new request id.
                if (selectedGroup != null && selectedGroup.steps.isNotEmpty()) {
                    model.stateHolder.value = model.currentState().copy(
                        pendingPreviewRequestId = System.currentTimeMillis()
                    )
                }
                return
            }
        }
    }
}
