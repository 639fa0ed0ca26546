package app.epg3

import android.content.Context
import app.content.groupSource
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

internal object CustomGroupCheckAction {
    /**
     * When offline, this sets found and returns null without touching the repository. Otherwise it
     * returns the result of groupSource.
     */
    suspend fun execute(fragment: EpgFragment, context: Context, found: Ref.BooleanRef, group: GroupEntity, timeWindow: Long, startMillis: Long, stepMillis: Long): Boolean? {
        if (!EpgFragment.isNetworkAvailable(context)) {
            found.element = true
            return null
        }
        val repository = fragment.customGroupRepository
        return withContext(Dispatchers.IO) {
            repository.groupSource(group.id, timeWindow, startMillis, "LIVE", stepMillis)
        }
    }
}
