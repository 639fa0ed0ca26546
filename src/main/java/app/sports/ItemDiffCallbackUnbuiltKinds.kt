// Kinds of ItemDiffCallback that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.sports

import androidx.recyclerview.widget.DiffUtil
import app.epg3.ChannelHistoryAdapter
import app.epg3.ChannelListItem
import app.epg3.IntProvider
import app.epg3.PlaceholderRow

/**
 * DiffUtil rules for channel list rows. Kind 1 reads both rows as IntProvider and tells
 * placeholder rows apart from channel rows.
 */
class ItemDiffCallbackUnbuiltKinds<T : Any>(val kind: Int) : DiffUtil.ItemCallback<T>() {

    /**
     * Two rows are the same item when their counts match and either both are placeholders, or both
     * are channel rows whose channels share id, playlistId and sourceId. A missing channel on
     * either side makes them different. Example: equal ids and playlistId but a different sourceId
     * gives two separate items.
     */
    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean = when (kind) {
        1 -> {
            val old = oldItem as IntProvider
            val new = newItem as IntProvider
            old.count == new.count && when {
                old is PlaceholderRow -> new is PlaceholderRow
                old is ChannelListItem && new is ChannelListItem -> {
                    val oldChannel = old.channel?.channel
                    val newChannel = new.channel?.channel
                    oldChannel != null && newChannel != null && oldChannel.id == newChannel.id &&
                        oldChannel.playlistId == newChannel.playlistId && oldChannel.sourceId == newChannel.sourceId
                }
                else -> false
            }
        }
    }

    /**
     * Contents match when channel content, title, start time and end time are all equal. A missing
     * channel gives false. percent is not compared, so a change in progress alone leaves the
     * contents the same.
     */
    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean = when (kind) {
        1 -> {
            val old = oldItem as IntProvider
            val new = newItem as IntProvider
            when {
                old is PlaceholderRow -> new is PlaceholderRow
                old is ChannelListItem && new is ChannelListItem -> {
                    val oldItem = old.channel
                    val newItem = new.channel
                    oldItem != null && newItem != null &&
                        ChannelHistoryAdapter.isSameChannelContent(oldItem.channel, newItem.channel) &&
                        oldItem.title == newItem.title && oldItem.startTime == newItem.startTime &&
                        oldItem.endTime == newItem.endTime
                }
                else -> false
            }
        }
    }

    /**
     * The payload string is returned only for two channel rows where everything compared for
     * contents is equal and percent alone differs. Every other pair gives null, which means a full
     * rebind.
     */
    override fun getChangePayload(oldItem: T, newItem: T): Any? {
        if (kind == 1) {
            val old = oldItem as IntProvider
            val new = newItem as IntProvider
            if (old is ChannelListItem && new is ChannelListItem) {
                val oldItem = old.channel
                val newItem = new.channel
                if (oldItem != null && newItem != null &&
                    ChannelHistoryAdapter.isSameChannelContent(oldItem.channel, newItem.channel) &&
                    oldItem.title == newItem.title && oldItem.startTime == newItem.startTime &&
                    oldItem.endTime == newItem.endTime && oldItem.percent != newItem.percent
                ) {
                    return "PAYLOAD_PROGRESS_UPDATE"
                }
            }
            return null
        }
    }
}
