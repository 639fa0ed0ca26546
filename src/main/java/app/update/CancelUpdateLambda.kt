package app.update

import android.content.Intent
import android.os.SystemClock
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.epg3.CacheLoadCallable
import app.epg3.NetworkWarmer
import app.epg3.VodSerieCountCache
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wavetvplayer.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import app.core.ContentType
import app.ui.state.DefaultOptions
import app.ui.state.RequestAuthentication
import app.ui.state.ShowError
import app.ui.state.ShowSuccess
import app.ui.state.AuthenticationError
import app.ui.state.DatabaseError
import app.ui.state.NetworkError
import app.ui.state.UnknownError
import app.ui.state.UpdateStage
import account.SessionManager
import app.groupmenu.GroupMenuCache
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CancellationException
import kotlin.math.max

/**
 * Runs as a suspend function over a scope and takes one of two paths on the shared UpdateManager:
 * a short cancellation path that reports and returns early, or a full stop path that cleans
 * caches, publishes the final state and events, then resets the run bookkeeping.
 */
class CancelUpdateLambda(
    private val repository: UpdateManager,
    private val reason: String,
    private val manual: Boolean,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The token is read before anything is reset, so the finishing code can mark exactly this
        // run even after updateStartedAtNanos has been set to 0.
        val runToken = repository.updateStartedAtNanos

        // Captured up front because availableStorage is set to -1 at the end; a value other than
        // -1 later replaces the session user id for group invalidation.
        val stopContext = repository.availableStorage
        val inFlight = repository.updateInFlight.get() || repository.updateActive.get()
        // A reason the repository classifies as cancelled always takes the short path; a
        // non-manual call also takes it while an update is in flight or active. Example:
        // manual=false with updateActive true takes the short path for any reason.
        val shouldTreatAsCancelled = repository.isCancelledStatus(reason) || (!manual && inFlight)

        if (shouldTreatAsCancelled) {
            // A blank reason falls back to the localized cancelled-by-user string, so the popup
            // and finishCancel never receive empty text.
            val statusMessage = reason.takeIf { it.isNotBlank() }
                ?: repository.context.getString(R.string.update_cancelled_by_user)

            val now = SystemClock.elapsedRealtime()
            // compareAndSet stamps the request time only when updateActive was false, so an
            // already active run keeps its earlier timestamp.
            if (repository.updateActive.compareAndSet(false, true)) {
                repository.updateStartRequestedAt = now
            }
            // max keeps a later deadline already set; e.g. a deadline of 10000 with now at 9000
            // gives max(10000, 9800) = 10000.
            repository.stopCheckDeadline = max(repository.stopCheckDeadline, now + 800L)

            // The state shows cleanup running at progress 0 with the error cleared; this path does
            // not set isRunning back to false.
            repository.stateFlow.update { current ->
                current.copy(
                    isRunning = true,
                    progress = 0,
                    status = repository.context.getString(R.string.update_state_cleaned),
                    currentStep = UpdateStage.CLEANING_UP,
                    error = null
                )
            }

            // When updateInFlight is set, the log says the cancellation was already reported, so
            // only one popup is sent.
            if (repository.updateInFlight.get()) {
                Log.d("UpdateRepository", "Annulation déjà notifiée via stopUpdate(), aucun popup supplémentaire")
            } else {
                repository.events.send(
                    ShowSuccess(
                        statusMessage
                    )
                )
            }
            // finishCancel neither calls resetFlags nor clears updateInFlight, unlike the end of
            // the full path.
            finishCancel(runToken, statusMessage)

            return
        }

        // With a token, a call is dropped once skipFinalizeRunStartNanos holds that token. Without
        // one, calls with the same manual flag and reason are dropped within 1500 ms. Example: two
        // automatic calls 1000 ms apart mean the second returns, while at 1600 ms it proceeds.
        if (runToken != 0L) {
            if (runToken == repository.skipFinalizeRunStartNanos) {
                return
            }
        } else {
            val dedupKey = "${manual}_$reason"
            val nowRealtime = SystemClock.elapsedRealtime()
            if (dedupKey == repository.lastDeferredCancelReason &&
                (nowRealtime - repository.lastDeferredCancelAt) < 1500L
            ) {
                return
            }
            repository.lastDeferredCancelReason = dedupKey
            repository.lastDeferredCancelAt = nowRealtime
        }

        val state = repository.stateFlow.value
        val contentTypes = mutableSetOf<ContentType>()
        contentTypes += state.contentTypeEnabled.filterValues { it }.keys
        // Manual stops add types already completed. Automatic stops add only the type matching the
        // current step, chosen by the ordinal of currentStep, so reordering UpdateStage changes
        // the pick.
        if (manual) {
            contentTypes += state.contentTypeCompleted.filterValues { it }.keys
        } else {
            // Étapes de chargement : films, séries, chaînes, EPG
            when (state.currentStep.ordinal) {
                2 -> contentTypes += ContentType.FILMS
                3 -> contentTypes += ContentType.SERIES
                4 -> contentTypes += ContentType.CHANNELS
                5 -> contentTypes += ContentType.EPG
            }
        }
        // With nothing enabled, completed or current, all three group-backed types are
        // invalidated.
        if (contentTypes.isEmpty()) {
            contentTypes.addAll(
                listOf(
                    ContentType.FILMS,
                    ContentType.SERIES,
                    ContentType.CHANNELS
                )
            )
        }

        // EPG and EPG channels have no group cache, so they map to null and are dropped.
        val groupTypes = contentTypes.mapNotNull { type ->
            when (type) {
                ContentType.FILMS -> "VOD"
                ContentType.SERIES -> "SERIE"
                ContentType.CHANNELS -> "LIVE"
                ContentType.EPG, ContentType.EPG_CHANNELS -> null
            }
        }.toSet()
        if (groupTypes.isNotEmpty()) {
            try {
                val moviesDao = GroupMenuCache.getInstance(repository.context)
                var userId = SessionManager.getInstance(repository.context).getActiveUserId()
                // Un identifiant fourni par l'appelant remplace celui de la session
                val overrideId = stopContext.takeIf { it != -1L }
                if (overrideId != null) {
                    userId = overrideId
                }
                // A user id of -1 from the session, with no override, drops every group cache
                // entry. Otherwise only the selected group types for that user are invalidated.
                // Runtime exceptions are swallowed so that the cleanup below still runs.
                val cleared = userId == -1L
                if (cleared) {
                    moviesDao.invalidateAll()
                } else {
                    groupTypes.forEach { type ->
                        moviesDao.invalidateGroups(3, type, userId)
                    }
                }
            } catch (e: RuntimeException) {
            }
        }

        // Cancellation is rethrown in the catch, so a cancelled coroutine stops instead of being
        // logged. Other failures are logged, and the final state is still published.
        try {
            // Nettoyer les caches en mémoire
            VodSerieCountCache.invalidateCounts()
            NetworkWarmer.warmUp()
            // Recharger le cache sur le dispatcher IO
            withContext(Dispatchers.IO) {
                repository.warmUpFullCache()
            }

            // Déclencher un refresh des groupes VOD depuis le cache Room (asynchrone, ne bloque pas)
            try {
                val database = AppDatabase.getInstance(repository.context)
                val userId = SessionManager.getInstance(repository.context).getActiveUserId()
                val profileId = SessionManager.getInstance(repository.context).getActivePlaylistId()
                val generation = VodSerieCountCache.generation

                // Each loader gets the generation value current when it is built. The two calls
                // differ only in their last argument, and both are fire-and-forget, so their
                // results and errors are not observed here.
                Single.fromCallable(CacheLoadCallable(userId, profileId, database, generation.get(), 0))
                    .subscribeOn(Schedulers.io())
                    .subscribe()

                Single.fromCallable(CacheLoadCallable(userId, profileId, database, generation.get(), 1))
                    .subscribeOn(Schedulers.io())
                    .subscribe()

                // The broadcast follows scheduling immediately, so receivers may run before the
                // background loads finish.
                val refreshIntent = Intent("com.albevo.wave_iptv.ACTION_GROUPS_UPDATED")
                LocalBroadcastManager.getInstance(repository.context).sendBroadcast(refreshIntent)
            } catch (e: Exception) {
                // Erreur lors du rechargement des groupes depuis le cache Room
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.w("UpdateRepository", "Cache cleanup failed", e)
        }

        if (manual) {
            // restoreContentState runs before the update. Completed types are then marked enabled,
            // set to 100 and tagged with the reason, while the whole update shows COMPLETED.
            repository.restoreContentState()
            repository.stateFlow.update { current ->
                val completedTypes = current.contentTypeCompleted.filterValues { it }.keys
                val enabled = current.contentTypeEnabled.toMutableMap()
                completedTypes.forEach { enabled[it] = true }
                val progressByType = current.contentTypeProgress.toMutableMap()
                completedTypes.forEach { progressByType[it] = 100 }
                val statusByType = current.contentTypeStatus.toMutableMap()
                completedTypes.forEach { statusByType[it] = reason }
                current.copy(
                    isRunning = false,
                    progress = 100,
                    status = reason,
                    currentStep = UpdateStage.COMPLETED,
                    error = null,
                    lastUpdateTime = System.currentTimeMillis(),
                    contentTypeProgress = progressByType,
                    contentTypeEnabled = enabled,
                    contentTypeStatus = statusByType
                )
            }
            // DefaultOptions is sent before the success message, so receivers get them in that
            // order.
            repository.events.send(DefaultOptions.INSTANCE)

            // Émettre la commande d'annulation
            repository.events.send(ShowSuccess(reason))
        } else {
            // The error kind comes from substring checks on the reason, tested in order; a reason
            // containing both "réseau" and "authentification" becomes NetworkError. Only
            // AuthenticationError also triggers RequestAuthentication.
            val error = when {
                reason.contains("réseau") -> NetworkError(reason)
                reason.contains("authentification") -> AuthenticationError(reason)
                reason.contains("base de données") -> DatabaseError(reason)
                else -> UnknownError(reason)
            }
            // Unlike the manual branch, overall progress and the per-type maps keep their current
            // values.
            repository.stateFlow.update { current ->
                current.copy(
                    isRunning = false,
                    status = reason,
                    currentStep = UpdateStage.ERROR,
                    error = error
                )
            }
            repository.events.send(ShowError(error))
            if (error is AuthenticationError) {
                repository.events.send(RequestAuthentication(reason))
            }
        }

        // Recording the token makes a later call for this run return early. The dedup key,
        // updateStartedAtNanos = 0 and availableStorage = -1 prepare for the next run, and busy is
        // cleared last.
        if (runToken != 0L) {
            repository.skipFinalizeRunStartNanos = runToken
        }
        // Uses the same key format as the dedup check above, so an identical token-less call
        // within 1500 ms returns early.
        repository.lastDeferredCancelReason = "${manual}_$reason"
        repository.lastDeferredCancelAt = SystemClock.elapsedRealtime()
        repository.updateStartedAtNanos = 0L
        repository.availableStorage = -1L
        repository.resetFlags()
        repository.updateInFlight.set(false)
    }

    /**
     * Short-path counterpart of the reset at the end of invoke. Its key starts with "cancel_",
     * while dedup keys start with "true_" or "false_", so it never matches the token-less dedup
     * check.
     */
    private fun finishCancel(runToken: Long, reason: String) {
        if (runToken != 0L) {
            repository.skipFinalizeRunStartNanos = runToken
        }
        repository.lastDeferredCancelReason = "cancel_$reason"
        repository.lastDeferredCancelAt = SystemClock.elapsedRealtime()
        repository.updateStartedAtNanos = 0L
        repository.availableStorage = -1L
        // Logs the completion step after the bookkeeping is reset, without touching stateFlow.
        repository.logStep("completion")
    }
}
