// Kinds of EpgReminderTask that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.callbacks

import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.flow.first

class EpgReminderTaskUnbuiltKinds(
    val caseIndex: Int,
    val userId: Long,
    val playlistId: Long,
    val owner: Any?,
    val item: Any?,
    val context: Any?
) {
    suspend fun invoke(): Any? = when (caseIndex) {
        // Any caseIndex outside 0 to 4 falls through to case 5.
        else -> runCase5(owner as EpgFragment, item as String, context as String)
    }

    private suspend fun runCase5(fragment: EpgFragment, name: String, key: String): Any? {
        val database = fragment.database
        val dao = database.epgDao()
        // Suspends until the first non-null emission; if the flow ends without one, first throws
        // NoSuchElementException.
        return dao.observePrograms(userId, playlistId, name, key).first { it != null }
    }
}
