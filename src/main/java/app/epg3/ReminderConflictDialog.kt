/*
 * Asks the user whether a new reminder should replace one that already exists in the same slot.
 * The new reminder's start is shown in the user's time format. Replace hands both reminders and
 * the slot bounds to replaceReminder, while Keep calls onReminderKept.
 */
package app.epg3

import android.content.Context
import android.content.DialogInterface
import ui.DialogUtils
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.ReminderEntity
import com.albevo.wavetvplayer.R
import app.core.AppUtils
import app.core.TimeFormatUtils
import java.util.Locale

/**
 * Rappel canal : confirmer remplacement du rappel existant.
 */
internal fun EpgFragment.showReminderConflictDialog(
    shouldShow: (() -> Boolean)?,
    context: Context,
    startTime: Long,
    newReminder: ReminderEntity,
    channelName: String,
    existingReminder: ReminderEntity,
    slotStart: Long,
    slotEnd: Long
) {
    if (!isAdded) return
    // A null shouldShow means the dialog always shows. Otherwise it must return true at this
    // point.
    if (shouldShow != null && !shouldShow()) return
    val fmt = TimeFormatUtils.createFormat(
        AppUtils.getTimeFormatPattern(context),
        Locale.getDefault()
    )
    val time = TimeFormatUtils.formatLocal(context, startTime, fmt)
    // A null or blank title falls back to the generic program string.
    val title = newReminder.title?.takeIf { it.isNotBlank() }
        ?: context.getString(R.string.reminder_program_fallback)
    val message = context.getString(R.string.reminder_conflict_message, title, time, channelName)
    val builder = DialogUtils.createBuilder(context)
    builder.setTitle(R.string.reminder_conflict_title)
    builder.setMessage(message)
    val dialog = DialogUtils.createDialog(
        builder
            .setPositiveButton(R.string.reminder_conflict_replace) { _, _ ->
                replaceReminder(shouldShow, newReminder, existingReminder, context, slotStart, slotEnd)
            }
            .setNegativeButton(R.string.reminder_conflict_keep) { _, _ ->
                onReminderKept(context)
            },
        null
    )
    dialog.show()
    // The focus request is posted, so it runs after show() has created the buttons. This makes
    // Keep the focused choice.
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.post {
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.requestFocus()
    }
}
