package listeners

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.albevo.wavetvplayer.R
import sportscenter.CalendarControls
import ui.DialogUtils

/**
 * Click listener of the sports centre's date controls; kind picks the control. Kind 3 is the date
 * button shown while the panel is collapsed: it opens a picker over the strip's days, with the
 * selected day checked; a pick closes the picker and goes to the controls' onDateSelected.
 */
class CalendarClickListener(
    @JvmField val controls: CalendarControls,
    @JvmField val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            3 -> {
                val dates = controls.dates
                // No days to offer, or a picker already open: nothing to do.
                if (dates.isEmpty() || controls.pickerDialog?.isShowing == true) {
                    return
                }
                val labels = controls.labels.toTypedArray()
                val checked = dates.indexOf(controls.selectedDate)
                val themedContext = DialogUtils.themedContext(0, v.context)
                val dialog = AlertDialog.Builder(themedContext, R.style.TransparentDialogTheme)
                    .setSingleChoiceItems(labels, checked) { picker, which ->
                        picker.dismiss()
                        if (which in dates.indices) {
                            controls.onDateSelected.invoke(dates[which])
                        }
                    }
                    .create()
                dialog.setOnDismissListener {
                    if (controls.pickerDialog === dialog) {
                        controls.pickerDialog = null
                    }
                }
                controls.pickerDialog = dialog
                dialog.show()
            }
        }
    }
}
