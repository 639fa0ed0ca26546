// SectionsLoadLambda of GroupSaveLambda.kt (a load of the TV My Wave page's sections): no file of the first commit or of this
// tree constructs it, and it cannot compile here (HomeSectionsLoader.kt holds no class of that name; TvMyWaveViewModel has
// no context or syncManager); set apart as it is, out of the build.
package app.callbacks

import app.content.HomeSectionsLoader
import com.albevo.wave_iptv.tvmywave.TvMyWaveViewModel
import com.albevo.wavetvplayer.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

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
