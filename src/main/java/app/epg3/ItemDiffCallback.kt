/*
 * Gives DiffUtil two comparison modes, chosen by the constructor. Mode 0 diffs EpisodeEntity lists
 * plus one String extra per list. Mode 1 diffs SimpleChannel lists plus maps from channelId to
 * ProgramGuideSchedule. areItemsTheSame pairs items by key, areContentsTheSame checks the
 * displayed fields, and getChangePayload reports which part changed so the adapter can rebind
 * partially. List elements must match the mode, or the casts throw.
 */
package app.epg3

import androidx.recyclerview.widget.DiffUtil
import com.albevo.wave_iptv.EpisodeEntity

class ItemDiffCallback : DiffUtil.Callback {

    val oldItems: List<Any>
    val newItems: List<Any>
    /**
     * In mode 0 this is a String, and in mode 1 a map keyed by channelId; one extra applies to the
     * whole list.
     */
    val oldExtra: Any?
    val newExtra: Any?
    val mode: Int

    /**
     * Channel mode: oldParams must be a non-null HashMap, because the comparisons cast it to
     * HashMap; newParams only has to be a Map.
     */
    constructor(oldList: List<Any>, newList: List<Any>, oldParams: Map<String, ProgramGuideSchedule?>?, newParams: Map<*, *>) : super() {
        mode = 1
        oldItems = oldList
        newItems = newList
        oldExtra = oldParams
        newExtra = newParams
    }

    /**
     * Episode mode: the extras are compared as a whole, so if they differ, every episode pair is
     * reported as changed.
     */
    constructor(oldItems: List<Any>, oldExtra: String?, newItems: List<Any>, newExtra: String?) : super() {
        mode = 0
        this@ItemDiffCallback.oldItems = oldItems
        this@ItemDiffCallback.newItems = newItems
        this@ItemDiffCallback.oldExtra = oldExtra
        this@ItemDiffCallback.newExtra = newExtra
    }

    override fun areContentsTheSame(position: Int, newPosition: Int): Boolean {
        return when (mode) {
            0 -> {
                val oldEpisode = oldItems[position] as EpisodeEntity
                val newEpisode = newItems[newPosition] as EpisodeEntity
                // Example: identical title and thumbnail but extras "a" versus "b" still return
                // false.
                oldEpisode.title == newEpisode.title &&
                        oldEpisode.thumbnail == newEpisode.thumbnail &&
                        oldExtra as String? == newExtra as String?
            }
            else -> {
                val oldItem = oldItems[position] as SimpleChannel
                val newItem = newItems[newPosition] as SimpleChannel
                // Channels must be equal by SimpleChannel equals, and their schedules, looked up
                // by channelId, must agree. Both missing counts as the same and exactly one
                // missing counts as changed. When both are present, id, displayTitle, start, end
                // and program iconUrl must all match; a null program on both sides compares equal.
                oldItem == newItem &&
                        ((oldExtra as HashMap<String, ProgramGuideSchedule>)[oldItem.channelId] as ProgramGuideSchedule?).let { oldSchedule ->
                            ((newExtra as Map<*, *>)[newItem.channelId] as ProgramGuideSchedule?).let { newSchedule ->
                                if (oldSchedule == null && newSchedule == null) {
                                    true
                                } else if (oldSchedule != null && newSchedule != null &&
                                    oldSchedule.id == newSchedule.id &&
                                    oldSchedule.displayTitle == newSchedule.displayTitle &&
                                    oldSchedule.startsAtMillis == newSchedule.startsAtMillis &&
                                    oldSchedule.endsAtMillis == newSchedule.endsAtMillis
                                ) {
                                    (oldSchedule.program as SimpleProgram?)?.iconUrl == (newSchedule.program as SimpleProgram?)?.iconUrl
                                } else {
                                    false
                                }
                            }
                        }
            }
        }
    }

    override fun areItemsTheSame(position: Int, newPosition: Int): Boolean {
        val result = when (mode) {
            0 -> {
                val oldEpisode = oldItems[position] as EpisodeEntity
                val newEpisode = newItems[newPosition] as EpisodeEntity
                // Identity is episodeKey for episodes and channelId for channels; DiffUtil checks
                // contents only for pairs that pass here.
                oldEpisode.episodeKey == newEpisode.episodeKey
            }
            else -> {
                val oldItem = oldItems[position] as SimpleChannel
                val newItem = newItems[newPosition] as SimpleChannel
                oldItem.channelId == newItem.channelId
            }
        }
        return result
    }

    override fun getChangePayload(oldPosition: Int, newPosition: Int): Any? {
        return when (mode) {
            0 -> {
                val oldEpisode = oldItems[oldPosition] as EpisodeEntity
                val newEpisode = newItems[newPosition] as EpisodeEntity
                // sameId holds the title comparison, and sameMarker holds the thumbnail plus
                // extras comparison. A changed title and thumbnail gives CONTENT_AND_IMAGE, a
                // title change alone gives CONTENT_ONLY, and a thumbnail or extra change alone
                // gives IMAGE_ONLY.
                val sameId = oldEpisode.title == newEpisode.title
                val sameMarker = oldEpisode.thumbnail == newEpisode.thumbnail && oldExtra as String? == newExtra as String?
                when {
                    !sameId && !sameMarker -> "CONTENT_AND_IMAGE"
                    !sameId -> "CONTENT_ONLY"
                    !sameMarker -> "IMAGE_ONLY"
                    else -> null
                }
            }
            else -> {
                // Both positions are range-checked before indexing, so an out-of-range position
                // yields null instead of an exception.
                if (oldPosition >= 0 && oldPosition < oldItems.size && newPosition >= 0 && newPosition < newItems.size) {
                    val oldItem = oldItems[oldPosition] as SimpleChannel
                    val newItem = newItems[newPosition] as SimpleChannel
                    val oldSchedule = (oldExtra as HashMap<String, ProgramGuideSchedule>)[oldItem.channelId]
                    val newSchedule = (newExtra as Map<*, *>)[newItem.channelId] as ProgramGuideSchedule?
                    if (oldItem.channelId == newItem.channelId && oldSchedule != newSchedule) {
                        // The payload is produced only when the same channelId maps to schedules
                        // that differ by ProgramGuideSchedule equals; a change in SimpleChannel
                        // fields alone gives null.
                        ChannelUpdatePayload()
                    } else {
                        null as Any?
                    }
                } else {
                    null as Any?
                }
            }
        }
    }

    override fun getNewListSize(): Int {
        return newItems.size
    }

    override fun getOldListSize(): Int {
        return oldItems.size
    }
}
