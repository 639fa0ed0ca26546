/*
 * Writes the edited channel names from a batch of name-rule items to the database, either per
 * playlist through ChaineTVDao or globally as a custom name stamped with the given timestamp,
 * depending on the request's scope. An unchanged name is written as null. While doing so it fills
 * the two ID sets passed in by the caller, so the caller can read them after invoke() returns to
 * see which channels and categories were touched.
 */
package app.namerules

import com.albevo.wave_iptv.ChaineTVDao
import java.util.LinkedHashSet

class ChannelUpdateLambda(
    val request: ChannelLogos,
    val items: ArrayList<NameRuleItem>,
    val database: NameRuleEngine,
    val affectedIds: LinkedHashSet<Long>,
    val updatedIds: LinkedHashSet<Long>,
    val timestamp: Long,
) {
    operator fun invoke() {
        when (request.scope) {
            ChannelPlaylistId.LOCAL -> {
                for (item in items) {
                    // Null when the rule left the name as it was, e.g. original "BBC One" and new
                    // "BBC One" store null rather than repeating the value.
                    val nameLocalNextToSet = if (item.newName != item.originalName) item.newName else null

                    val dao: ChaineTVDao = database.appDatabase.chaineTVDao()
                    dao.updateName(nameLocalNextToSet, request.playlistId, item.channelId.toInt(), item.categoryId)
                    if (item.linkedChannelId > 0) {
                        affectedIds.add(item.linkedChannelId)
                    }
                    if (item.categoryId > 0) {
                        updatedIds.add(item.categoryId)
                    }
                }
            }

            ChannelPlaylistId.GLOBAL -> {
                for (item in items) {
                    val nameGlobalNextToSet = if (item.newName != item.originalName) item.newName else null

                    database.appDatabase.channelNameDao().updateCustomName(item.channelId, timestamp, nameGlobalNextToSet)
                    affectedIds.add(item.channelId)
                    if (item.categoryId > 0) {
                        updatedIds.add(item.categoryId)
                    }
                }
            }
        }
    }
}
