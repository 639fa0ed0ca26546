/*
 * Loads a channel and its program entries for a playback, then fills a reminder dialog's name text
 * and logo from that channel. loadChannelEpg returns a null channel with an empty list when no
 * channel resolves. updateDialog changes views only while the fragment is attached and the dialog
 * for the same reminder is still showing, so a late result cannot overwrite another reminder's
 * dialog.
 */
package app.epg3

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import app.callbacks.EpgReminderTask
import app.playback.PlaybackParams
import com.bumptech.glide.Glide
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.ReminderEntity
import com.albevo.wavetvplayer.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import java.util.concurrent.CancellationException
import org.threeten.bp.LocalDate

object EpgDialogUpdate {

    suspend fun loadChannelEpg(
        fragment: EpgFragment,
        playback: PlaybackParams,
        context: Context,
        nowDate: LocalDate
    ): Pair<ChaineTVEntity?, List<EPGEntity>> {
        // When the fragment's static check says no channel can be resolved, the result is the same
        // as a missing channel: (null, empty list).
        val channel = if (EpgFragment.canResolveChannel()) fragment.resolveChannel(playback) else null
        if (channel == null) return Pair(null, emptyList())
        val resolvedChannelProviderId = fragment.resolveProviderId(playback, channel)
        val channelTvgId = fragment.resolveTvgId(playback, channel)
        // A provider id of -1 means unresolved; no load runs and the channel comes back with an
        // empty list.
        val entries = if (resolvedChannelProviderId != -1L) {
            try {
                // Loaded blocking on the IO dispatcher; any failure other than cancellation yields no entries.
                runBlocking(Dispatchers.IO) {
                    EpgReminderTask(resolvedChannelProviderId, channelTvgId, context, channel, nowDate)
                }
            } catch (e: Throwable) {
                // Cancellation is rethrown so the calling coroutine still stops.
                if (e is CancellationException) throw e
                emptyList()
            }
        } else emptyList()
        return Pair(channel, entries)
    }

    suspend fun updateDialog(
        fragment: EpgFragment,
        reminder: ReminderEntity,
        channel: ChaineTVEntity?,
        target: TextView,
        logoView: ImageView
    ) {
        if (!fragment.isAdded) return
        // If a dialog for a different reminder is open, the ids differ and nothing is changed.
        if (fragment.dialogReminder?.id != reminder.id) return
        val dialog = fragment.reminderDialog
        if (dialog == null || !dialog.isShowing || channel == null) return

        // Uses name when displayName is null or blank; if both are blank, target keeps its current
        // text.
        val nameText = channel.displayName?.takeIf { it.isNotBlank() } ?: channel.name
        nameText?.takeIf { it.isNotBlank() }?.let { target.text = it }

        val logoUrl = fragment.channelLogoUrl(channel)
        if (!logoUrl.isNullOrBlank()) {
            Glide.with(logoView).load(logoUrl).error(R.drawable.ic_channels).into(logoView)
        } else {
            // Clearing cancels a pending load into this view so it cannot later replace the
            // fallback icon.
            Glide.with(logoView).clear(logoView)
            logoView.setImageResource(R.drawable.ic_channels)
        }
    }
}
