/*
 * Validates and applies an edit of a custom group's name and its playlist or all-playlists scope,
 * as a Callable that SaveCustomGroupContinuation runs inside a transaction. It reads the stored
 * group, checks the group limits and name clashes, may record the old sync identity in
 * previousEntity for the caller, and then writes the updated row and returns it.
 */
package app.content

import app.sports.WatchSyncHelper
import com.albevo.wave_iptv.entity.GroupEntity
import kotlin.jvm.internal.Ref
import java.util.UUID
import java.util.concurrent.Callable

class SaveCustomGroupTask(
    val repository: WatchSyncHelper,
    val groupId: Long,
    val groupName: String,
    val allPlaylists: Boolean,
    val playlistId: Long,
    val previousEntity: Ref.ObjectRef<GroupEntity?>
) : Callable<GroupEntity> {
    override fun call(): GroupEntity {
        val groupDao = repository.groupDao
        // A missing group, missing owner, blank name or non-positive target playlist throws before
        // anything is written.
        val entity = groupDao.getGroupById(groupId) ?: error("Custom group not found: $groupId")
        val userId = entity.userId ?: error("Custom group owner is missing: $groupId")
        val normalizedType = app.groupmenu.GroupMenuCache.normalizeContentType(entity.type ?: "VOD")
        val normalizedName = groupName.trim()
        require(normalizedName.isNotBlank()) { "Group name is required" }

        // With allPlaylists the group keeps its current playlist; otherwise it moves to the given
        // one.
        val targetPlaylistId = if (allPlaylists) entity.playlistId else playlistId
        require(targetPlaylistId > 0) { "A valid playlist is required" }

        repository.checkGroupLimits(userId, targetPlaylistId, allPlaylists, groupId)
        // A match for the same user, playlist, type and name aborts the save with
        // DuplicateGroupException.
        if (repository.findMatchingGroup(
                userId,
                targetPlaylistId,
                normalizedType,
                normalizedName,
                allPlaylists,
                groupId
            ) != null
        ) {
            throw DuplicateGroupException()
        }

        // Keep a copy of the old sync identity so the previous remote entry can be removed
        if (!entity.syncUuid.isNullOrBlank() &&
            (entity.playlistId != targetPlaylistId || (entity.isAllPlaylists && !allPlaylists))
        ) {
            previousEntity.element = GroupEntity().apply {
                id = entity.id
                this.playlistId = entity.playlistId
                this.userId = entity.userId
                isCustom = true
                isAllPlaylists = entity.isAllPlaylists
                syncUuid = entity.syncUuid
                syncUpdatedAt = entity.syncUpdatedAt
            }
            // The edited group gets a fresh uuid, so it syncs as a new remote entry while the
            // saved copy still names the old one.
            entity.syncUuid = UUID.randomUUID().toString()
        }

        if (entity.playlistId != targetPlaylistId) {
            entity.playlistId = targetPlaylistId
            val allGroups = mutableListOf<GroupEntity>().apply {
                addAll(groupDao.getGroupsByPlaylistType(targetPlaylistId, normalizedType) as Collection<GroupEntity>)
                addAll(groupDao.getGroupsByUser(userId, targetPlaylistId, normalizedType) as Collection<GroupEntity>)
            }.distinctBy { it.id }
            // A moved group goes to the end of the target playlist's groups of this type: existing
            // orders 2 and 5 give 6, and no other groups gives 1.
            entity.order = (allGroups
                .filterNot { it.id == groupId }
                .maxOfOrNull { it.order } ?: 0) + 1
        }

        entity.type = normalizedType
        entity.customName = normalizedName
        entity.originalName = normalizedName
        entity.isAllPlaylists = allPlaylists
        // Stamped on every save, whether or not the group moved.
        entity.syncUpdatedAt = System.currentTimeMillis()
        groupDao.updateGroup(entity)
        return entity
    }
}
