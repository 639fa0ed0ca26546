package app.callbacks2

import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import app.epg3.EpgRefresher
import app.playback.PlaybackParams
import app.recording.PlaybackHolder
import app.recording.RequestSnapshot
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlin.jvm.internal.Ref

/**
 * One function object serving two callbacks: kind picks the branch in invoke, and each public
 * constructor fixes which type sits in which slot, so the casts there must follow that
 * constructor's order.
 */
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
     * The String goes to arg2 and the TextInputLayout to arg3, swapped relative to the parameter
     * list; branch 0 reads them back in this slot order.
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

    constructor(
        owner: EpgFragment,
        arg1: RequestSnapshot,
        arg2: Ref.LongRef,
        arg3: PlaybackHolder,
        arg4: Long,
        arg5: PlaybackParams,
        arg6: String,
    ) : this(
        1,
        owner,
        arg1,
        arg2,
        arg3,
        arg4,
        arg5,
        arg6,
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
                // Posted so it runs on a later pass of the UI queue, not inside this callback.
                editText.post(FocusEditTextRunnable(editText, 0))
                return Unit
            }
            else -> {
                val owner = owner as EpgFragment
                val arg1 = arg1 as RequestSnapshot
                val arg2 = arg2 as Ref.LongRef
                val arg3 = arg3 as PlaybackHolder
                val arg4 = arg4 as Long
                val arg5 = arg5 as PlaybackParams
                val arg6 = arg6 as String
                // In branch 1 the argument is a Boolean; when false, refresh is skipped but the
                // finally block still runs.
                val p1 = p1 as Boolean
                try {
                    if (p1 && EpgRefresher.refresh(owner, arg1, arg2, arg3, arg4, arg5, arg6)) {
                        // arg3 is closed only when refresh reports true; otherwise it is left
                        // open.
                        arg3.close()
                    }
                } finally {
                    // Always runs, even if refresh throws, and reads arg2.element only now, so any
                    // value refresh stored in it is seen.
                    EpgFragment.finishRefresh(arg2.element, owner)
                }
                return Unit
            }
        }
    }
}
