// Kinds of DispatchTask that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.ui

import androidx.media3.exoplayer.ExoPlayer
import app.content.MyWaveLookup
import app.epg3.ChannelMutationContext
import app.epg3.DisplayedProgramGuideSnapshot
import app.epg3.ContentState
import app.epg3.ProgramPublishCheck
import app.epg3.RecyclerScrollTracker
import nortador.Monitor
import app.epg3.ErrorState
import app.mywave.MyWaveUtils
import app.onboarding.callbacks.FlagSupplier
import app.playback.PlaybackParams
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wavetvplayer.R
import kotlin.jvm.internal.Ref
import app.core.CatchupUrls
import java.util.concurrent.CompletableFuture
import org.threeten.bp.LocalDate
import app.ratings.ServerConfig

/**
 * Runs one deferred step picked by kind; target, firstArg and secondArg are cast to that kind's
 * types, and requestId is the number each kind compares against or passes on to tell whether its
 * result still applies.
 */
class DispatchTaskUnbuiltKinds(
    @JvmField val target: Any?,
    @JvmField val requestId: Long,
    @JvmField val firstArg: Any?,
    @JvmField val secondArg: Any?,
    @JvmField val kind: Int
) : Runnable {

    override fun run() {
        // The when has no else branch, so a kind not listed here returns without doing anything.
        when (kind) {
            // Kind 0: built only by PostingBiConsumer selector 0 (PostingBiConsumerUnbuiltKinds); its target is an
            // app.ui.CloneSyncTask built by its ratings constructor, which nothing calls.
            0 -> {
                // Ratings are shown only while requestId still equals the view model's userId, so
                // a reply to an older request is dropped; an error or a null config also shows
                // nothing.
                val viewModel = target as CloneSyncTask
                val error = firstArg as Throwable?
                val config = secondArg as ServerConfig?
                if (requestId == viewModel.userId && error == null && config != null) {
                    // The config's three values go to slots 1, 2 and 3 in that order.
                    viewModel.showRating(1, config.primary)
                    viewModel.showRating(2, config.secondary)
                    viewModel.showRating(3, config.tertiary)
                }
            }

            // Builds the progress labels on the thread running this task and hands them to the
            // future; a future already cancelled is left alone.
            1 -> {
                val lookup = target as MyWaveLookup
                val future = firstArg as CompletableFuture<Any?>
                val userId = requestId
                val progressKeys = secondArg as ArrayList<Any?>
                if (!future.isCancelled) {
                    try {
                        future.complete(
                            MyWaveUtils.buildProgressLabels(
                                lookup.appContext,
                                lookup.database,
                                userId,
                                progressKeys,
                                FlagSupplier(future, 1)
                            )
                        )
                    } catch (error: Exception) {
                        // A failure while building completes the future exceptionally instead of
                        // escaping run, so whoever waits on it sees the error.
                        future.completeExceptionally(error)
                    }
                }
            }

            4 -> {
                val fragment = target as EpgFragment
                val snapshot = firstArg as DisplayedProgramGuideSnapshot
                val context = secondArg as ChannelMutationContext
                // Nothing happens once the fragment is no longer added.
                if (fragment.isAdded) {
                    if (snapshot.channels.isEmpty()) {
                        // For an empty snapshot, the context's group id goes through groupIdFor,
                        // and the message depends on whether that group is the favourites group.
                        val emptyMessage = if (fragment.isFavoriteGroup(fragment.groupIdFor(context.groupId))) {
                            R.string.text_vous_navez_aucune_chaine_en_favori
                        } else {
                            R.string.error_aucune_chaine_trouvee_pour_ce_groupe
                        }
                        fragment.setUiState(ErrorState(fragment.getString(emptyMessage)))
                    } else {
                        // A failing program load is swallowed by runCatching, so the content state
                        // below is set either way.
                        runCatching { fragment.programRepository.loadPrograms(requestId) }
                        fragment.setUiState(ContentState)
                    }
                }
            }

            5 -> {
                val fragment = target as EpgFragment
                val data = firstArg as PlaybackParams
                val requestKey = secondArg as String?
                fragment.pendingPlayRequest = null
                // The pending request is cleared before the attempt, so it is gone whether or not
                // tryPlayProgram succeeds; playback starts only when it returns true.
                if (fragment.tryPlayProgram(requestId, data, requestKey)) {
                    fragment.startPlayback()
                }
            }

            6 -> {
                val fragment = target as EpgFragment
                val requestKey = firstArg as String?
                val resolvedChannel = secondArg as ChaineTVEntity?
                if (requestId != fragment.loadVersion || fragment.pendingChannelKey != requestKey ||
                    fragment.pendingChannel != null
                ) {
                    // Stale result: a newer load version, a different pending key, or a channel
                    // already applied ends the run here.
                    return
                }
                val program = fragment.viewModel().selectedProgram.d() as PlaybackParams? ?: return
                val channelId = program.channelId
                // An actualChannelId of 0 or less counts as absent and falls back to the number
                // parsed from channelId; with neither, the run ends.
                val actualChannelId = program.actualChannelId.takeIf { it > 0 }
                val channelNumber = actualChannelId
                    ?: channelId?.let { EpgFragment.parseChannelNumber(it) }
                    ?: return
                // Each id falls back in turn: the program's own value unless it is -1, then the
                // parsed or session value; e.g. program playlistId -1, nothing parsed, session
                // playlist 7 gives 7, and with all absent -1 is passed on.
                val playlistId = program.playlistId.takeIf { it != -1L }
                    ?: EpgFragment.parseCategoryId(channelId)
                    ?: fragment.sessionManager.getActivePlaylistId().takeIf { it != -1L }
                    ?: -1L
                val userId = program.userId.takeIf { it != -1L }
                    ?: fragment.sessionManager.getActiveUserId().takeIf { it != -1L }
                    ?: -1L
                val actualKey = EpgFragment.buildChannelKey(
                    program.videoUrl,
                    userId,
                    channelNumber,
                    playlistId
                )
                // The channel is applied only when the key rebuilt from the selected program
                // equals the requested key, so a channel resolved for a program that has since
                // changed is dropped.
                if (actualKey == requestKey && resolvedChannel != null) {
                    fragment.pendingChannel = resolvedChannel
                    fragment.applyChannel(resolvedChannel, requestKey)
                }
            }

            10 -> {
                val fragment = target as EpgFragment
                val group = firstArg as GroupEntity
                val rolloverTime = secondArg as LocalDate
                // The pending group load is cleared first, even when the fragment is gone.
                fragment.pendingGroupLoad = null
                if (fragment.isAdded && !fragment.isDetached) {
                    val groupId = group.id
                    fragment.applyGroup(requestId, groupId, rolloverTime)
                }
            }

            11 -> {
                val fragment = target as EpgFragment
                val validWindow = firstArg as Ref.ObjectRef<RecyclerScrollTracker?>
                val sessionCheck = secondArg as ProgramPublishCheck
                val windowRef = fragment.renderBatch
                // A null window throws the same exception Kotlin uses for an unset lateinit
                // property.
                val window = validWindow.element
                    ?: throw UninitializedPropertyAccessException("lateinit property window has not been initialized")
                // Commits only when renderBatch is the very window captured (an identity check)
                // and the publish check, invoked here, returns true.
                if (windowRef === window && sessionCheck() as Boolean) {
                    // isFirstLoad is read before it is cleared, so the first-load branch below
                    // runs only on the first commit.
                    val wasFirstLoad = fragment.isFirstLoad
                    fragment.isFirstLoad = false
                    fragment.onContentCommitted()
                    fragment.setUiState(ContentState)
                    Monitor.markCurrent("epg.data.first_content_committed")
                    fragment.notifyDataChanged()
                    if (wasFirstLoad && fragment.isCurrentRequest(requestId)) {
                        fragment.markTrace("tvGuide:visibleProgramsReady")
                        // A render is scheduled only with no focus request pending and either the
                        // guide not ready yet or a refresh waiting.
                        if (fragment.focusRequest == null && (!fragment.isTvGuideReady || fragment.hasPendingRefresh)) {
                            fragment.scheduleRender()
                        }
                    }
                }
            }
        }
    }
}
