package app.callbacks

import app.content.createGroup
import app.content.HomeSectionsLoader
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.tvmywave.TvMyWaveViewModel
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.albevo.wavetvplayer.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.random.Random

class SectionsLoadLambda(

    private val profileId: Long,

    private val sourceId: Long,

    private var viewModel: TvMyWaveViewModel,

    private val levelWrap: Boolean,

    private var prevState: List<TvMyWaveSection>
) {

    suspend fun invoke(): TvMyWaveUiState {
        val context = viewModel.context

        // -1 marks a missing profile or source
        if (profileId == -1L || sourceId == -1L) {
            return TvMyWaveUiState(
                errorMessage = context.getString(R.string.error_erreur_de_session_utilisateur)
            )
        }
        val loaded = withContext(Dispatchers.IO) {
            HomeSectionsLoader.load(
                syncManager = viewModel.syncManager,
                profileId = profileId,
                sourceId = sourceId
            )
        }

        // Earlier sections reach expandPreviewSections only when levelWrap is set.
        val prev = if (levelWrap) prevState else emptyList()
        val saved = viewModel.groupSections(loaded)

        val sections = TvMyWaveViewModel.expandPreviewSections(viewModel, profileId, sourceId, saved, prev)

        return TvMyWaveUiState(sections = sections)
    }

}


class GroupSaveLambda(
    private val viewModel: CustomGroupManagementActivity,
    private val profileId: Long,
    private val sourceId: Long,
    private var levelProvider: String,
    private var keepExisting: String,
    private var levelWrap: Boolean
) {
    suspend fun invoke(): GroupEntity? {

        // Nothing is written when creation is not allowed, and the caller gets null.
        if (!viewModel.isAuthenticated()) {
            return null
        }

        val repository = viewModel.repository
        // colorOptions must not be empty, since nextInt(0) throws. A null hex falls back to
        // "#FFB300".
        val color =
            viewModel.colorOptions[Random.nextInt(viewModel.colorOptions.size)].hex
                ?: "#FFB300"
        return withContext(Dispatchers.IO) {
            repository.createGroup(sourceId, levelProvider, keepExisting, profileId, levelWrap, color)
        }
    }
}
