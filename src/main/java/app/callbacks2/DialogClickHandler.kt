/*
 * Called with a shown AlertDialog, it hands the positive button's clicks to a
 * GroupDialogClickListener built from the stored activity, views, text, group and Long, then posts
 * a focus request to the text field. Values sit in untyped slots filled by the constructor and
 * cast back in invoke; kind 0 is the only kind the public constructor builds.
 */
package app.callbacks2

import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity

class DialogClickHandler private constructor(
    private val kind: Int,
    private val owner: Any,
    private val arg1: Any,
    private val arg2: Any,
    private val arg3: Any,
    private val arg4: Any,
    private val arg5: Any,
    private val arg6: Any,
) : (Any) -> Any? {
    /**
     * Slot order differs from parameter order: the String goes to arg2 and the input layout to
     * arg3, and the casts in invoke rely on exactly this placement.
     */
    @Suppress("UNCHECKED_CAST")



    constructor(
        editText: TextInputEditText,
        dialogActivity: CustomGroupManagementActivity,
        textGroup: TextInputLayout,
        editText1: RadioGroup,
        edit: String,
        editText2: GroupEntity,
        editText3: Long,
    ) : this(
        0,
        editText,
        dialogActivity,
        edit,
        textGroup,
        editText1,
        editText2,
        editText3,
    )

    override fun invoke(p1: Any): Any? {
        when (kind) {
            0 -> {
                val editText = owner as TextInputEditText
                val dialogActivity = arg1 as CustomGroupManagementActivity
                val edit = arg2 as String
                val textGroup = arg3 as TextInputLayout
                val editText1 = arg4 as RadioGroup
                val editText2 = arg5 as GroupEntity
                val editText3 = arg6 as Long
                p1 as AlertDialog
                // -1 is the dialog's positive button
                val positiveButton = p1.getButton(-1)
                positiveButton.setOnClickListener(
                    GroupDialogClickListener(
                        dialogActivity, textGroup, editText, editText1, positiveButton, p1,
                        edit, editText2, editText3
                    )
                )
                editText.post(FocusEditTextRunnable(editText, 0))
                return Unit
            }
            else -> return null // kinds nothing builds
        }
    }
}
