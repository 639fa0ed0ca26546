package app.epg3

import com.albevo.wave_iptv.ChaineTVEntity

/**
 * Snapshot for the options popup. Data class equality compares every field, including the three
 * lists.
 */
data class EpgOptionsPopupState(
  val channelEntity: ChaineTVEntity?,
  val actionPlaylistId: Long,
  val actualChannelId: Int,
  val actualGroupId: Long,
  val groupName: String?,
  val isFavorite: Boolean,
  val isInHistory: Boolean,
  val availableCustomGroups: List<Any>,
  val containingCustomGroups: List<Any>,
  val activeRecordings: List<Any>,
  val mutationContext: ChannelMutationContext?,
)
