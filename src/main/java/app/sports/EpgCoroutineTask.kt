/*
 * Runs one of several background blocks picked by caseIndex, reading its inputs from three
 * captured slots whose types depend on the case. Case 0 filters sports rows. Case 2 writes a key
 * and value into the EPG memory cache only while its token is still valid. Cases 3 and 7 look up
 * favorite status. Case 5 either schedules the next reminder check or shows a due reminder. The
 * reminder path first checks whether the reminded channel is already playing, and only then builds
 * the popup, stores it on the fragment and starts a follow-up task on the IO dispatcher.
 */
package app.sports

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.tvmywave.sports.SportsCenterViewModel
import app.epg3.CacheWriteToken
import app.epg3.EpgCache
import app.epg3.FavoriteShortcutTarget
import app.epg3.IntegratedChannelFavoriteTarget
import app.namerules.NameRuleContext
import app.namerules.NameRulePreset
import app.namerules.ContextScope
import app.namerules.NameRules
import app.adapter.AdapterHolder
import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.albevo.wave_iptv.entity.ReminderEntity
import com.albevo.wavetvplayer.R
import app.callbacks.FocusRequester
import app.epg3.DialogDismissHandler
import app.epg3.DialogInitialFocusListener
import app.epg3.ReminderActionListener
import app.ui2.DialogKeyListener
import ui.DialogUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.core.AppUtils
import app.core.TimeFormatUtils
import java.util.Locale

/**
 * Bodies of the background blocks used by [EpgFragment], the name rule screen
 * and the sports view model, chosen by [caseIndex].
 */
class EpgCoroutineTask(
    private val caseIndex: Int,
    private val captured0: Any?,
    private val captured1: Any?,
    private val captured2: Any?,
) {

    // The favorite lookups (cases 3 and 7) carry the fragment and the target in the second and third slots.
    constructor(fragment: EpgFragment, target: Any?, caseIndex: Int) : this(caseIndex, null, fragment, target)

    @Suppress("UNCHECKED_CAST")
    fun run(): Any? {
        // Any index other than 0, 2, 3 or 5, including 1, 4 and 6, reaches the else branch and
        // runs the case 7 lookup.
        return when (caseIndex) {
            // Case 0 ignores captured0 and returns whatever the view model's filter produces for
            // the state and the optional adapter holder.
            0 -> SportsCenterViewModel.filterEventRows(captured1 as SportsUiState, captured2 as AdapterHolder?)
            2 -> {
                val token = captured0 as CacheWriteToken
                val key = captured1 as String
                val value = captured2 as String
                // The token check and both writes sit in one synchronized block, so no other code
                // holding snapshotLock can run between them.
                synchronized(EpgCache.snapshotLock) {
                    if (EpgCache.isSnapshotValid(token)) {
                        EpgCache.memorySnapshotCache.put(key, value)
                        // The expiry cache records the write time in epoch milliseconds under the
                        // same key.
                        EpgCache.expiryCache.put(key, System.currentTimeMillis())
                        true
                    } else {
                        // A stale token means nothing is written and the caller gets false.
                        false
                    }
                }
            }
            3 -> {
                val fragment = captured1 as EpgFragment
                val target = captured2 as FavoriteShortcutTarget
                // runCatching makes a failed DAO query return null instead of throwing.
                runCatching {
                    fragment.database.chaineFavoriteDao().isFavorite(target.channelId, target.userId, target.playlistId)
                }.getOrNull()
            }
            5 -> {
                val fragment = captured0 as EpgFragment
                // A detached fragment or one without a view returns Unit at once, so nothing is
                // scheduled or shown.
                if (!fragment.isAdded || fragment.view == null) return Unit
                // A null captured1 means no reminder is due now.
                val reminder = captured1 as ReminderEntity?
                if (reminder == null) {
                    // captured2 is used only to time the next check.
                    val nextReminder = captured2 as ReminderEntity?
                    val delayMillis = nextReminder?.let { entity ->
                        val scheduledAt = entity.scheduledAt ?: return@let 60_000L
                        // scheduledAt is read as a UTC date-time. A start 5 minutes ahead gives a
                        // delay of 300,000 ms, and a past start is raised to 1,000 ms. A missing
                        // reminder or a missing scheduledAt gives 60,000 ms.
                        val startTime = scheduledAt.toInstant(org.threeten.bp.ZoneOffset.UTC).toEpochMilli()
                        (startTime - System.currentTimeMillis()).coerceAtLeast(1_000L)
                    } ?: 60_000L
                    fragment.scheduleReminderCheck(delayMillis)
                } else {
                    showDueReminder(fragment, reminder)
                }
                Unit
            }
            else -> {
                // case 7
                val fragment = captured1 as EpgFragment
                val target = captured2 as IntegratedChannelFavoriteTarget
                runCatching {
                    fragment.database.chaineFavoriteDao().isFavorite(target.channelId, target.userId, target.playlistId)
                }.getOrNull()
            }
        }
    }

    private fun showDueReminder(fragment: EpgFragment, reminder: ReminderEntity) {
        // activeReminder is set before the same-channel check, so it is recorded even when no
        // popup follows.
        fragment.activeReminder = reminder
        val reminderStart = EpgFragment.reminderStartMillis(reminder)
        val now = System.currentTimeMillis()
        if (resolveOnSameChannel(fragment, reminder, reminderStart, now)) return

        if (!fragment.isAdded) return
        val currentDialog = fragment.reminderDialog
        // A dialog that is already showing blocks a second one.
        if (currentDialog != null && currentDialog.isShowing) return

        val context = DialogUtils.themedContext(0, fragment.requireContext())
        // The view is inflated without a parent because the AlertDialog hosts it.
        val popupView = LayoutInflater.from(context).inflate(R.layout.dialog_reminder_popup, null, false)
        val logoView = popupView.findViewById<ImageView>(R.id.ivReminderChannelLogo)
        val titleView = popupView.findViewById<TextView>(R.id.tvReminderProgramTitle)
        val channelNameView = popupView.findViewById<TextView>(R.id.tvReminderChannelName)
        val timeRangeView = popupView.findViewById<TextView>(R.id.tvReminderTimeRange)
        val startsInView = popupView.findViewById<TextView>(R.id.tvReminderStartsIn)
        val okButton = popupView.findViewById<Button>(R.id.btnReminderOk)
        val snoozeButton = popupView.findViewById<Button>(R.id.btnReminderSnooze)
        val ignoreButton = popupView.findViewById<Button>(R.id.btnReminderIgnore)

        // A null or blank title falls back to a string resource, and the channel name below does
        // the same.
        titleView.text = reminder.title?.takeIf { it.isNotBlank() }
            ?: fragment.getString(R.string.reminder_program_fallback)
        channelNameView.text = reminder.channelName?.takeIf { it.isNotBlank() }
            ?: fragment.getString(R.string.text_chaine_inconnue)

        val startMillis = EpgFragment.reminderStartMillis(reminder)
        var endMillis = reminder.programEndUtcMillis
        // Programs without a usable end time are shown as lasting one hour.
        if (startMillis > 0L && endMillis <= startMillis) {
            endMillis = startMillis + 3_600_000L
        }
        // For example, a start of 10:00 with an end of 0 becomes 10:00 to 11:00. A start of 0
        // shows the unknown-time text instead.
        if (startMillis > 0L && endMillis > 0L) {
            val pattern = AppUtils.getTimeFormatPattern(context)
            timeRangeView.text = TimeFormatUtils.formatTimeRange(
                context,
                startMillis,
                endMillis,
                TimeFormatUtils.formatter(pattern, Locale.getDefault())
            )
        } else {
            timeRangeView.setText(R.string.reminder_time_unknown)
        }

        // Remaining minutes, rounded up.
        var minutesLeft = -1L
        if (startMillis > 0L) {
            val remaining = startMillis - System.currentTimeMillis()
            if (remaining > 0L) {
                // For example, 90,000 ms left gives (90,000 + 59,999) / 60,000 = 2 minutes, and 1
                // ms left gives 1 minute.
                minutesLeft = (remaining + 59_999L) / 60_000L
            }
        }
        if (minutesLeft > 0L) {
            // minutesLeft serves both as the plural quantity and as the format argument.
            startsInView.text = fragment.resources.getQuantityString(
                R.plurals.reminder_starts_in,
                minutesLeft.toInt(),
                minutesLeft
            )
            startsInView.visibility = View.VISIBLE
        } else {
            // The line is hidden when the start is unknown or has already passed.
            startsInView.visibility = View.GONE
        }

        val logoUrl = reminder.channelLogoUrl?.takeIf { it.isNotBlank() }
        if (logoUrl != null) {
            (Glide.with(logoView).load(logoUrl).error(R.drawable.ic_channels) as RequestBuilder<*>).into(logoView)
        } else {
            logoView.setImageResource(R.drawable.ic_channels)
        }

        // Each button gets its own listener, and the third argument tells the listeners apart.
        okButton.setOnClickListener(ReminderActionListener(fragment, reminder, 0))
        snoozeButton.setOnClickListener(ReminderActionListener(fragment, reminder, 1))
        ignoreButton.setOnClickListener(ReminderActionListener(fragment, reminder, 2))
        // Because of setCancelable(false), the dialog closes only through the buttons, the key
        // listener or an explicit dismiss.
        val dialog = DialogUtils.createDialog(
            AlertDialog.Builder(context, R.style.TransparentDialog)
                .setView(popupView)
                .setCancelable(false),
            DialogInitialFocusListener(popupView, okButton, 0)
        )
        dialog.setOnKeyListener(DialogKeyListener(fragment, reminder, 3))
        DialogUtils.setOnDismiss(dialog, DialogDismissHandler(fragment, 0))
        dialog.show()
        // The dialog is stored after show(), so the isShowing check above sees it on the next run.
        fragment.reminderDialog = dialog
        // The focus request is posted to the view's queue, so it runs after show() has returned.
        popupView.post(FocusRequester(okButton, 3))
        // The task is launched in the view lifecycle scope, so it is cancelled with the fragment's
        // view. It receives the channel name and logo views.
        fragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            ReminderPopupTask(fragment, reminder, channelNameView, logoView, 8).run()
        }
    }

    /**
     * When the reminded channel is already playing, snoozes the reminder until its start
     * or clears it, and returns true; otherwise returns false.
     */
    private fun resolveOnSameChannel(
        fragment: EpgFragment,
        reminder: ReminderEntity,
        startMillis: Long,
        now: Long,
    ): Boolean {
        // The channel comes from a positive channelId, else from contentId parsed as an integer.
        // For example, channelId 0 with contentId "42" gives 42. If neither works, false is
        // returned and the popup is shown.
        val reminderChannel = reminder.channelId.takeIf { it > 0L }?.toInt()
            ?: reminder.contentId?.toIntOrNull()
            ?: return false
        val current = fragment.currentPlayback()
        // The playing channel is tried in order: a positive actualChannelId, then the parsed
        // channelId string, then the fragment's currentChannelId.
        val currentChannel = current?.actualChannelId?.takeIf { it > 0 }
            ?: current?.channelId?.let { EpgFragment.parseChannelNumber(it) }
            ?: fragment.currentChannelId?.let { EpgFragment.parseChannelNumber(it.toString()) }
            ?: return false
        if (currentChannel != reminderChannel) return false

        // The playlist is tried through the same sources, then the session's active playlist. If
        // none gives a value, the result is null.
        val currentPlaylistId = current?.playlistId?.takeIf { it != -1L }
            ?: current?.channelId?.let { EpgFragment.parsePlaylistId(it) }
            ?: fragment.currentChannelId?.let { EpgFragment.parsePlaylistId(it.toString()) }
            ?: fragment.sessionManager.getActivePlaylistId().takeIf { it != -1L }
        val playlistId = reminder.playlistId
        // A mismatch rejects only when both playlists are known. A reminder playlist of -1 matches
        // any playlist.
        if (playlistId != -1L && currentPlaylistId != null && currentPlaylistId != playlistId) return false

        // A future start snoozes the reminder until its start time. A past or unknown start clears
        // it.
        if (startMillis > 0L && now < startMillis) {
            fragment.scheduleReminder(reminder, startMillis, "auto_snooze_same_channel")
        } else {
            fragment.dismissReminder(reminder, "auto_clear_same_channel")
        }
        return true
    }
}
