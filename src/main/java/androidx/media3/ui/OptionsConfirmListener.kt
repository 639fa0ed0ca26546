package androidx.media3.ui

import android.content.DialogInterface
import com.albevo.wave_iptv.ui.fragments.NameRulesEditorFragment

/**
 * Confirm button of the name-rule preset options dialog (EditorClickListener kind 2). Kind 11 stores
 * the ticked options, in the dialog's order (ignore case, trim spaces, block empty results), on the
 * selected preset; no other kind is built.
 */
class OptionsConfirmListener(
    private val fragment: NameRulesEditorFragment,
    private val checkedItems: BooleanArray,
    private val kind: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            11 -> fragment.viewModel.updateSelectedGroup(fragment.state.selectedStepId) {
                it.copy(
                    ignoreCaseForRemoval = checkedItems[0],
                    trimWhitespace = checkedItems[1],
                    blockEmptyResults = checkedItems[2]
                )
            }
        }
    }
}
