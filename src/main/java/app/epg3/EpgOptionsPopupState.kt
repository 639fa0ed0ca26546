/*
 * Holds, as one value, the data an EPG channel options popup is built from: the channel, its ids,
 * group and favorite/history flags, custom group lists, active recordings and a mutation context.
 */
package app.epg3

import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.entity.RecordingEntity

data class EpgOptionsPopupState(
  @JvmField val channel: ChaineTVEntity?,
  @JvmField val actionPlaylistId: Long,
  @JvmField val actualChannelId: Int,
  @JvmField val actualGroupId: Long,
  @JvmField val groupName: String?,
  @JvmField val isFavorite: Boolean,
  @JvmField val isInHistory: Boolean,
  @JvmField val availableCustomGroups: List<Any>,
  @JvmField val containingCustomGroups: List<Any>,
  @JvmField val activeRecordings: List<RecordingEntity>,
  @JvmField val mutationContext: ChannelMutationContext?,
)
