package app.epg3

import app.groupmenu.GroupMenuCache
import app.recording.DeviceCode
import app.sports.WatchSyncHelper
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.entity.RecordingEntity

/**
 * The custom groups that already hold a live channel (the guide options popup's "remove from
 * group"): among the user's live custom groups of the playlist listChannelId (and the all-playlists
 * ones), those with an entry for channel currentTimeStart of playlist deviceScope, the entry that
 * CustomGroupAddLambda stores. countryCode is the user id. Runs on the caller's thread (database).
 */
internal fun loadGroupAsyncTask(
    repository: WatchSyncHelper,
    countryCode: Long,
    listChannelId: Long,
    deviceScope: Long,
    currentTimeStart: Long,
): List<GroupEntity> {
    val contentType = GroupMenuCache.normalizeContentType("LIVE")
    return repository.findGroupsForChannel(countryCode, listChannelId, "LIVE").filter { group ->
        repository.customGroupEntryDao.findEntry(group.id, currentTimeStart, deviceScope, contentType) != null
    }
}

/**
 * The user's recordings that are starting or running (the guide options popup's "stop recording"),
 * newest first, read through the recording manager's database.
 */
@Suppress("UNCHECKED_CAST")
internal fun getStreamingFiles(userId: Long, recordings: DeviceCode): List<RecordingEntity> =
    recordings.database.recordingDao().findByUser2(userId) as List<RecordingEntity>
