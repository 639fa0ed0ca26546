package app.sports

import android.widget.ImageView
import android.widget.TextView
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.ReminderEntity
import com.albevo.wavetvplayer.R
import com.bumptech.glide.Glide

/**
 * Work for the reminder popup, picked by [kind], run off the main thread. Kind 8 (EpgCoroutineTask
 * kind 5, once the popup shows): what the reminder lacks of its channel, the name or the logo that
 * the popup shows a fallback for, is read from the reminded channel's row and put in [channelNameView]
 * and [logoView] on the main thread. No caller builds another kind.
 */
class ReminderPopupTask(
    private val fragment: EpgFragment,
    private val reminder: ReminderEntity,
    private val channelNameView: TextView,
    private val logoView: ImageView,
    private val kind: Int,
) {
    fun run() {
        check(kind == 8) { "ReminderPopupTask kind $kind has no body in this build" }
        val needsName = reminder.channelName.isNullOrBlank()
        val needsLogo = reminder.channelLogoUrl.isNullOrBlank()
        if (!needsName && !needsLogo) return
        val channel = fragment.findReminderChannel(reminder) ?: return
        val name = channel.getDisplayName()
        val logo = fragment.resolveLogo(channel, null)
        channelNameView.post {
            if (!fragment.isAdded) return@post
            if (needsName && !name.isNullOrBlank()) {
                channelNameView.text = name
            }
            if (needsLogo && !logo.isNullOrBlank()) {
                Glide.with(logoView).load(logo).error(R.drawable.ic_channels).into(logoView)
            }
        }
    }
}
