/*
 * Suspend loader for the recording editor, run from a coroutine scope. It returns either group
 * choices or the user's playlists filtered by id and usability.
 */
package app.epg3

import app.core.AppUtils
import app.recording.RecordingDraft
import com.albevo.wave_iptv.TvRecordingEditorActivity
import com.albevo.wave_iptv.entity.PlaylistEntity
import kotlinx.coroutines.CoroutineScope

/**
 * Variant 0 loads the group choices of the draft's playlist; any other variant loads the user's usable playlists.
 */
internal class RecordingChoicesLoader(
    private val variant: Int,
    private val activity: TvRecordingEditorActivity,
    private val request: RecordingDraft
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        when (variant) {
            0 -> return activity.loadGroupChoices(request.userId, request.playlistId)
            else -> {
                // The same database is used for the DAO query and for each usability check.
                val db = activity.database
                val playlistDao = db.playlistDao()
                val playlists = playlistDao.findByUser(request.userId)
                // The result is empty, never null, when the user has no playlists or none passes.
                val result = ArrayList<PlaylistEntity>()

                for (playlist in playlists) {
                    // Ids of zero or below are rejected first, so the usability check runs only
                    // for positive ids.
                    if (playlist.playlistId > 0L && AppUtils.isPlaylistUsable(db, playlist)) {
                        result.add(playlist)
                    }
                }
                // Order follows findByUser.
                return result
            }
        }
    }
}
