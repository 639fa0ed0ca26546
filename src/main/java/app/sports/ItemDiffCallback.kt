/*
 * Gives DiffUtil identity, content and payload checks for several list item types, with the branch
 * picked once by kind. DiffUtil asks areItemsTheSame first, calls areContentsTheSame only for
 * pairs judged the same item, and calls getChangePayload only when those contents then differ.
 * Identity checks look at stable keys such as ids, source ids or cache keys, while content checks
 * look at the fields a row shows, so an edited item is rebound in place instead of being removed
 * and reinserted.
 */
package app.sports

import androidx.leanback.widget.GeneralHelpers
import androidx.recyclerview.widget.DiffUtil
import films.adapter.ActionItem
import app.epg3.ChannelKey
import app.epg3.CountSource
import app.epg3.NullItem
import app.epg3.TimeWindow
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.entity.PlaylistEntity
import util.normalize
import java.time.LocalDate

/**
 * kind picks which item type both callbacks cast to. An item of another type throws
 * ClassCastException. Kinds 0 and 2 to 8 are listed, and every other value treats items as
 * ActionItem; kind 1 (the channel-history rows) is set apart in ItemDiffCallbackUnbuiltKinds.
 */
class ItemDiffCallback<T : Any>(val kind: Int) : DiffUtil.ItemCallback<T>() {

    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean = when (kind) {
        0 -> {
            // Rows are the same item when GeneralHelpers.toCacheKey gives equal keys for both.
            val old = oldItem as ListRow
            val new = newItem as ListRow
            val oldKey = GeneralHelpers.toCacheKey(old)
            val newKey = GeneralHelpers.toCacheKey(new)
            oldKey == newKey
        }
        2 -> {
            val old = oldItem as ChaineTVEntity
            val new = newItem as ChaineTVEntity
            // Both id and sourceId must match, so equal ids from two different sources are
            // distinct items.
            old.id == new.id && old.sourceId == new.sourceId
        }
        3 -> (oldItem as LocalDate) == (newItem as LocalDate)
        4 -> {
            val old = oldItem as CountSource
            val new = newItem as CountSource
            // Counts must agree first; then a NullItem matches only another NullItem, a ChannelKey
            // matches when both channels exist with the same id and sourceId, and any other
            // CountSource never matches, so it is always replaced.
            old.count() == new.count() && when (old) {
                is NullItem -> new is NullItem
                is ChannelKey -> {
                    val oldChannel = old.currentItem.channel
                    // as? gives null when new is not a ChannelKey, which makes the comparison
                    // false.
                    val newChannel = (new as? ChannelKey)?.currentItem?.channel
                    oldChannel != null && newChannel != null && oldChannel.id == newChannel.id &&
                        oldChannel.sourceId == newChannel.sourceId
                }
                else -> false
            }
        }
        5 -> {
            val old = oldItem as GroupEntity
            val new = newItem as GroupEntity
            old.id == new.id
        }
        6 -> {
            val old = oldItem as EPGEntity
            val new = newItem as EPGEntity
            old.id == new.id
        }
        7 -> {
            val old = oldItem as PlaylistEntity
            val new = newItem as PlaylistEntity
            old.playlistId == new.playlistId
        }
        8 -> {
            val old = oldItem as TimeWindow
            val new = newItem as TimeWindow
            old.key == new.key
        }
        else -> {
            val old = oldItem as ActionItem
            val new = newItem as ActionItem
            old.id == new.id
        }
    }

    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean = when (kind) {
        0 -> {
            val old = oldItem as ListRow
            val new = newItem as ListRow
            old == new
        }
        2 -> {
            val old = oldItem as ChaineTVEntity
            val new = newItem as ChaineTVEntity
            // scaleMode is compared after normalize(), so two values with the same normalized form
            // do not count as a change.
            old.displayName == new.displayName && old.streamUrl == new.streamUrl &&
                old.category == new.category && old.scaleMode.normalize() == new.scaleMode.normalize()
        }
        3 -> (oldItem as LocalDate) == (newItem as LocalDate)
        4 -> {
            val old = oldItem as CountSource
            val new = newItem as CountSource
            when {
                old is NullItem -> new is NullItem
                // Content equality is delegated to the wrapped item's own equals.
                old is ChannelKey && new is ChannelKey -> old.currentItem == new.currentItem
                else -> false
            }
        }
        // The shown name is customName, falling back to originalName: old customName null with
        // originalName "News" equals new customName "News".
        5 -> {
            val old = oldItem as GroupEntity
            val new = newItem as GroupEntity
            (old.customName ?: old.originalName) == (new.customName ?: new.originalName) &&
                old.order == new.order && old.isVisible == new.isVisible &&
                old.isCustom == new.isCustom && old.accentColor == new.accentColor
        }
        6 -> {
            val old = oldItem as EPGEntity
            val new = newItem as EPGEntity
            // Only title and times count; other EPG fields may differ without the item being
            // reported as changed.
            old.programName == new.programName && old.startTime == new.startTime && old.endTime == new.endTime
        }
        7 -> {
            val old = oldItem as PlaylistEntity
            val new = newItem as PlaylistEntity
            old.name == new.name
        }
        8 -> {
            val old = oldItem as TimeWindow
            val new = newItem as TimeWindow
            old == new
        }
        else -> {
            val old = oldItem as ActionItem
            val new = newItem as ActionItem
            old.id == new.id && old.enabled == new.enabled && old.checked == new.checked &&
                old.iconRes == new.iconRes && old.primary == new.primary &&
                old.emphasized == new.emphasized && old.label == new.label
        }
    }

    /**
     * Only kind 4 yields a payload: for two ChannelKeys it returns "PAYLOAD_PROGRESS_UPDATE" when
     * every listed channel and programme field matches and progress alone differs, letting the
     * adapter update just the progress; any other difference yields null, which DiffUtil treats as
     * a full rebind.
     */
    override fun getChangePayload(oldItem: T, newItem: T): Any? {
        if (kind == 4) {
            val old = oldItem as CountSource
            val new = newItem as CountSource
            if (old is ChannelKey && new is ChannelKey) {
                val oldHolder = old.currentItem
                val newHolder = new.currentItem
                // Example: same channel, title and times with progress going from 40 to 55 gives
                // the payload; a changed title as well gives null.
                return if (oldHolder.channel.id == newHolder.channel.id &&
                    oldHolder.channel.sourceId == newHolder.channel.sourceId &&
                    oldHolder.channel.name == newHolder.channel.name &&
                    oldHolder.channel.customName == newHolder.channel.customName &&
                    oldHolder.channel.streamUrl == newHolder.channel.streamUrl &&
                    oldHolder.channel.category == newHolder.channel.category &&
                    oldHolder.channel.scaleMode.normalize() == newHolder.channel.scaleMode.normalize() &&
                    oldHolder.title == newHolder.title &&
                    oldHolder.startTime == newHolder.startTime &&
                    oldHolder.endTime == newHolder.endTime &&
                    oldHolder.progress != newHolder.progress) {
                    "PAYLOAD_PROGRESS_UPDATE"
                } else {
                    null
                }
            }
            // A kind 4 pair that is not two ChannelKeys gets no payload.
            return null
        }
        // Other kinds use DiffUtil's default.
        return super.getChangePayload(oldItem, newItem)
    }
}
