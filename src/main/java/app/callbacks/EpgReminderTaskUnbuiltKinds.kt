// Kinds of EpgReminderTask that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.callbacks

import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.flow.first
import android.content.Context
import app.channelepg.ChannelEpgOptions
import app.epg3.ChannelEpgRepository
import app.errors.ErrorNotifier
import app.sports.DateSelection
import app.sports.EventGuideRepository
import app.sports.SportsCenterSettings
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.tvmywave.TvMyWaveViewModel
import com.albevo.wavetvplayer.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Suspending task picked by caseIndex. owner, item and context are cast per case, while userId and
 * playlistId serve every case. Any caseIndex other than 0, 1 or 2 runs runCase5.
 */
class EpgReminderTaskUnbuiltKinds(
    val caseIndex: Int,
    val userId: Long,
    val playlistId: Long,
    val owner: Any?,
    val item: Any?,
    val context: Any?
) {
    suspend fun invoke(): Any? = when (caseIndex) {
        0 -> runCase0(owner as TvMyWaveViewModel, context as TraktRepository, item as ChannelTab)
        1 -> runCase1(owner as EventGuideRepository, item as SportsCenterSettings, context as DateSelection)
        2 -> runCase2(owner as Context, item as ChaineTVEntity, context as ChannelEpgOptions)
        else -> runCase5(owner as EpgFragment, item as String, context as String)
    }

    private suspend fun runCase5(fragment: EpgFragment, name: String, key: String): Any? {
        val database = fragment.database
        val dao = database.epgDao()
        // Suspends until the DAO flow emits a non-null value for this user, playlist, name and
        // key, then returns that first value.
        return dao.observePrograms(userId, playlistId, name, key).first { it != null }
    }

    private suspend fun runCase0(model: TvMyWaveViewModel, repository: TraktRepository, tab: ChannelTab): Any? {
        // If either id is -1, there is no session: the localized session error is posted and null
        // is returned. Otherwise the section loads on IO, using the repository's entry count.
        if (userId != -1L && playlistId != -1L) {
            val syncManager = model.syncManager
            val entryCount = repository.entryCount
            return withContext(Dispatchers.IO) {
                syncManager.loadSection(entryCount, userId, playlistId, tab)
            }
        }
        val base = model.appContext
        val message = base.getString(R.string.error_erreur_de_session_utilisateur)
        ErrorNotifier.post(message)
        return null
    }

    private suspend fun runCase1(viewModel: EventGuideRepository, settings: SportsCenterSettings, range: DateSelection): Any? {
        // The schedule loads on IO. Only the second element of the returned pair reaches the
        // caller.
        val item = withContext(Dispatchers.IO) {
            viewModel.loadSchedule(userId, settings, range)
        }
        return item.second
    }

    private suspend fun runCase2(context: Context, entity: ChaineTVEntity, options: ChannelEpgOptions): Any? {
        // Delegates straight to the repository with both ids. There is no dispatcher switch in
        // this method.
        return ChannelEpgRepository.getChannelEpg(userId, playlistId, context, entity, options)
    }
}
