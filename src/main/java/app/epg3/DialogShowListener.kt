/*
 * Sets up a dialog once it is shown, in one of two ways chosen by the constructor that built the
 * listener. Kind 0 gives the positive button of a rename dialog, held in an ObjectRef, a
 * RenameClickListener in place of the handler AlertDialog installed, then focuses the text field.
 * Kind 1 makes an AlertDialog's list focusable and sends item clicks to an ItemSelectListener. The
 * loosely typed fields are cast back to the types each constructor stored.
 */
package app.epg3

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.EditText
import ui.DialogUtils
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.MyWaveFragment
import kotlin.jvm.internal.Ref

class DialogShowListener private constructor(
    private val kind: Int,
    private val owner: Any?,
    private val list: Any?,
    private val array: Any?,
    private val payload: Any?,
    private val time: Long
) : DialogInterface.OnShowListener {
    /**
     * Rename variant (kind 0): owner holds the dialog reference, list the text field, array the
     * fragment and payload the previous name.
     */
    constructor(
        owner: Ref.ObjectRef<*>,
        list: EditText?,
        array: EpgFragment,
        payload: String,
        time: Long
    ) : this(0, owner, list, array, payload, time)

    /**
     * Selection variant (kind 1): owner is the fragment, list the channels, array the slot flags
     * and payload the callback.
     */
    constructor(
        owner: MyWaveFragment,
        time: Long,
        list: ArrayList<*>,
        array: BooleanArray,
        payload: WaveFragmentCallback
    ) : this(1, owner, list, array, payload, time)

    override fun onShow(dialog: DialogInterface) {
        when (kind) {
            // The dialog reference's element is read at show time, so it must be assigned before
            // show. getButton returns the button only once the dialog exists, which is why this
            // runs in onShow.
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val activeDialog = owner as Ref.ObjectRef<AlertDialog>
                val chosenEditText = list as EditText?
                val currentFragment = array as EpgFragment
                val previousName = payload as String
                (activeDialog.element as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)
                    ?.setOnClickListener(
                        RenameClickListener(
                            currentFragment,
                            activeDialog,
                            chosenEditText,
                            previousName,
                            time,
                            0
                        )
                    )
                chosenEditText?.requestFocus()
            }

            else -> {
                val fragmentForFlow = owner as MyWaveFragment
                val targetChannels = list as ArrayList<*>
                val playbackSlotFlags = array as BooleanArray
                val currentPlaybackNumbers = payload as WaveFragmentCallback
                // Only an AlertDialog exposes listView, so any other dialog is left untouched.
                if (!(dialog is AlertDialog)) return
                DialogUtils.prepareDialogViews(dialog)
                dialog.listView?.apply {
                    // Making the items and the list focusable lets the list take focus for key
                    // navigation.
                    itemsCanFocus = true
                    isFocusable = true
                    isFocusableInTouchMode = true
                    setOnItemClickListener(
                        ItemSelectListener(
                            fragmentForFlow,
                            time,
                            targetChannels,
                            playbackSlotFlags,
                            currentPlaybackNumbers,
                            dialog
                        )
                    )
                    // The list takes focus only after its click listener is in place.
                    requestFocus()
                }
            }
        }
    }
}
