// Kinds of SportsEpgLoader that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.callbacks

import com.albevo.wave_iptv.entity.RecordingEntity
import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SportsEpgLoaderUnbuiltKinds(
    private val type: Int,
    private val target: Any?,
    private val source: Any?,
    private val id: Long,
    private val index: Int,
    private val extra: Any?
) : suspend (Any?) -> Unit {

    override suspend fun invoke(value: Any?) = run(value)

    suspend fun run(value: Any?) {
        when (type) {
            TYPE_DOWNLOADED -> {
                val fragment = target as TvMyWaveFragment
                var programs: List<RecordingEntity> = emptyList()
                // Any failure of the lookup leaves the list empty, so the fragment is still told
                // to show programs.
                try {
                    programs = fragment.database.recordingDao().findAll(id)
                } catch (_: Throwable) {
                }
                val loaded = programs
                withContext(Dispatchers.Main) {
                    fragment.showPrograms(index, loaded)
                }
            }
        }
    }
}
