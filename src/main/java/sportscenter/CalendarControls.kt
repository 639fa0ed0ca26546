package sportscenter

import android.animation.Animator
import android.app.Dialog
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import app.sports.OptionsAdapter
import app.sports.SportsFragmentCallback
import com.albevo.wave_iptv.utils.StickyLinearLayoutManager
import helpers.AppSettings
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date

/**
 * The sports centre's date controls: the day strip (list, its layout manager and day adapter),
 * shown while the panel is expanded, and the single date button shown while it is collapsed.
 * dates and labels are what the strip shows; selectedDate is the view model's selected day.
 */
class CalendarControls {
    lateinit var button: Button
    lateinit var list: RecyclerView
    lateinit var layoutManager: StickyLinearLayoutManager
    lateinit var adapter: OptionsAdapter
    /** Hands a picked day to the fragment (SportsFragmentCallback case 0). */
    lateinit var onDateSelected: SportsFragmentCallback
    var dates: List<LocalDate> = emptyList()
    var labels: List<String> = emptyList()
    var selectedDate: LocalDate = LocalDate.now()
    var scrollAnimation: Animator? = null
    /** The date button's day picker while it shows. */
    var pickerDialog: Dialog? = null

    /** A day's label, in the user's date format and date locale (the event dialog's date style). */
    fun formatDate(date: LocalDate): String {
        val context = list.context
        val format = SimpleDateFormat(AppSettings.datePattern(1, context), AppSettings.locale(context))
        return format.format(Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant()))
    }

    /**
     * Moves focus to the selected day in the strip. False when the strip is hidden or does not
     * hold that day, so the caller tries its next focus target.
     */
    fun scrollToSelectedDay(): Boolean {
        val index = dates.indexOf(selectedDate)
        if (!list.isShown || index < 0) {
            return false
        }
        val itemView = list.findViewHolderForAdapterPosition(index)?.itemView
        if (itemView != null) {
            return itemView.requestFocus()
        }
        // The row is not laid out yet: scroll to it and focus it once it is.
        list.scrollToPosition(index)
        list.post {
            val view = list.findViewHolderForAdapterPosition(index)?.itemView
            if (view != null) view.requestFocus() else list.requestFocus()
        }
        return true
    }
}
