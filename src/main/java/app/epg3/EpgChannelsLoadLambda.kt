/*
 * Loads a group's channel list on the IO dispatcher, then applies it to the guide fragment only if
 * the request is still current. Applying it sets the fragment's channel flags, clears program
 * data, and binds either the full guide or the list view. It then records the selected group and
 * schedules a program refresh. Errors other than cancellation move the fragment into an error
 * state. The finally block frees the fragment's load slot only while that slot still holds this
 * coroutine's job.
 */
package app.epg3

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import org.threeten.bp.LocalDate

class EpgChannelsLoadLambda(
    val isStale: () -> Boolean,
    val guideFragment: EpgFragment,
    val requestId: Long,
    val groupId: Long,
    val sourceKey: CacheWriteToken,
    val startMillis: Long,
    val guideFilter: ChannelInfo,
    val viewMode: Int,
    val fullReload: Boolean,
    val groupType: LocalDate,
    val sessionId: Long,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // EpgProgramRequest is the suspend block run on IO, and its result is the channel
            // collection used for the rest of the method.
            val receiver = withContext(
                Dispatchers.IO,
                EpgProgramRequest(guideFragment, startMillis, sessionId, requestId),
            )
            // Processing continues only when isStale() returns true; otherwise the loaded channels
            // are discarded.
            if (!isStale()) return
            // Drop the result when a newer request or another group/source took over meanwhile.
            if (guideFragment.currentRequestId != requestId ||
                !guideFragment.isRequestCurrent(requestId) ||
                !guideFragment.groupSelection.isSelected(groupId) ||
                !CacheWriteTokens.isUsable(sourceKey)
            ) {
                return
            }
            // The trace is started before any fragment state changes and is finished at the end
            // with whichever recyclers are non-null. An exception in between leaves it unfinished.
            val renderTrace = guideFragment.beginChannelRender(
                startMillis,
                guideFilter,
                groupId,
                sourceKey,
                viewMode,
            )
            guideFragment.currentChannels = receiver
            val empty = receiver.isEmpty()
            guideFragment.hasChannels = !empty
            if (!empty) {
                guideFragment.channelsLoading = true
                guideFragment.setState(ContentState)
            }
            // Program data from the previous group is cleared here and requested again through
            // scheduleProgramRefresh further down.
            guideFragment.programIndex = null
            guideFragment.programsByChannel = emptyMap()
            if (fullReload) {
                // favoritesMode is only ever turned on here, never off. The list path passes the
                // same comparison as a flag instead.
                if (groupType == LocalDate.favorites()) {
                    guideFragment.favoritesMode = true
                }
                guideFragment.bindGuideChannels(receiver, emptyMap(), groupType, true)
                guideFragment.traceGuideEvent("tvGuide:channelsReady")
                if (guideFragment.guideViewMode == ViewMode.GRID) {
                    guideFragment.refreshGrid(false)
                }
            } else {
                guideFragment.bindListChannels(
                    receiver,
                    emptyMap(),
                    groupType,
                    groupType == LocalDate.favorites(),
                    guideFilter,
                )
            }
            // requestId is what gets stored as both the selected group and the session's last live
            // group.
            ChannelState.setSelectedGroupId(requestId)
            guideFragment.sessionManager.saveLastLiveGroup(sessionId, requestId)
            guideFragment.scheduleProgramRefresh(requestId, sessionId)
            guideFragment.channelsLoading = false
            val pendingGroupId = guideFragment.pendingFocusGroupId
            // Pending focus is dropped only when it was aimed at this request's group. Focus
            // queued for another group survives.
            if (pendingGroupId != null && pendingGroupId == requestId) {
                guideFragment.pendingFocusChannel = null
                guideFragment.pendingFocusGroupId = null
            }
            // Outcomes: no channels and no alternate content gives an error; no channels but
            // alternate content gives READY; any channels give LOADING, because programs are still
            // to come from the scheduled refresh.
            if (receiver.isEmpty() && !guideFragment.hasAlternateContent(requestId)) {
                guideFragment.setState(
                    ErrorState(guideFragment.getString(R.string.error_aucune_chaine_trouvee_pour_ce_groupe)),
                )
                guideFragment.setLoadState(LoadState.ERROR, null)
            } else {
                guideFragment.setLoadState(if (receiver.isEmpty()) LoadState.READY else LoadState.LOADING, null)
            }
            renderTrace.finish(listOfNotNull(guideFragment.channelRecycler, guideFragment.gridRecycler))
        } catch (e: CancellationException) {
            // Rethrowing keeps coroutine cancellation working instead of reporting it as a load
            // failure.
            throw e
        } catch (e: Exception) {
            if (isStale()) {
                guideFragment.hideLoadingIndicator()
                guideFragment.channelsLoading = false
                guideFragment.setLoadState(LoadState.ERROR, null)
                // In TV guide mode the failure is only traced, and no error screen replaces the
                // content.
                if (!guideFragment.isTvGuideMode()) {
                    guideFragment.setState(
                        ErrorState(guideFragment.getString(R.string.error_erreur_chargement_chaines)),
                    )
                } else {
                    guideFragment.traceGuideEvent("tvGuide:indexError")
                }
            }
        } finally {
            // Release the load slot only if it still belongs to this coroutine.
            if (guideFragment.channelLoadJob == scope.coroutineContext[Job]) {
                guideFragment.channelLoadRequest = null
                guideFragment.channelLoadJob = null
            }
        }
    }
}
