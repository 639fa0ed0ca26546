/*
 * Reports the outcome of an EPG load back to EpgFragment in one pass with no suspension point.
 * invoke makes a copy through create, which picks the constructor matching mode and recasts group,
 * then runs it. The error mode releases the matching active request, shows either a quiet ERROR
 * state or a full error, and logs the message. The date mode optionally refreshes the guide, then
 * forwards the date to onDateChanged.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.epg3

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import org.threeten.bp.LocalDate

/**
 * mode 0 handles a load error, with group holding the Exception. Mode 1 handles a date change,
 * with group holding the LocalDate. The secondary constructors fix this pairing.
 */
internal class EpgLoadResultCoroutine private constructor(
    private val mode: Int,
    private val activeRequest: Boolean,
    private val fragment: EpgFragment,
    private val requestId: Long?,
    private val viewType: Long,
    private val group: Any?,
    completion: Continuation<*>?,
) : SuspendLambda(2, completion as Continuation<Any?>?), Function2<Any?, Any?, Any?> {

    constructor(
        fragment: EpgFragment,
        requestId: Long?,
        viewType: Long,
        activeRequest: Boolean,
        error: Exception,
        completion: Continuation<*>?,
    ) : this(0, activeRequest, fragment, requestId, viewType, error, completion)

    constructor(
        activeRequest: Boolean,
        fragment: EpgFragment,
        requestId: Long?,
        viewType: Long,
        date: LocalDate,
        completion: Continuation<*>?,
    ) : this(1, activeRequest, fragment, requestId, viewType, date, completion)

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return when (this.mode) {
            0 -> EpgLoadResultCoroutine(
                fragment,
                requestId,
                viewType,
                activeRequest,
                group as Exception,
                completion,
            )

            else -> EpgLoadResultCoroutine(
                activeRequest,
                fragment,
                requestId,
                viewType,
                group as LocalDate,
                completion,
            )
        }
    }

    override fun invoke(p1: Any?, p2: Any?) = (create(
        p1,
        p2 as Continuation<*>,
    ) as EpgLoadResultCoroutine).invokeSuspend(Result.success(Unit))

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (this.mode) {
            0 -> {
                result.getOrThrow()
                // Only a request matching both requestId and the viewType stamp is released, so a
                // newer request started meanwhile stays active.
                if (fragment.activeRequestId == this.requestId && fragment.activeRequestStamp == viewType) {
                    fragment.activeRequestId = null
                    fragment.activeRequestStamp = null
                }
                // With activeRequest set and cached data present, the full error view is skipped
                // and only the load state turns ERROR; otherwise the localized load error is
                // shown.
                if (this.activeRequest && fragment.hasCachedData()) {
                    fragment.setLoadState(LoadState.ERROR, null)
                    fragment.logDebug("loadEpgDataSilently:dbError")
                } else {
                    fragment.showError(
                        ErrorState(
                            fragment.getString(R.string.error_erreur_chargement_epg),
                        ),
                    )
                }
                // Loading is cleared on both error paths.
                fragment.isEpgLoading = false
                fragment.logLoadError(
                    "group=${viewType} message=${
                        (this.group as Exception).message
                    }",
                )
                return Unit
            }

            else -> {
                result.getOrThrow()
                if (this.activeRequest) {
                    // Failures in refreshing or deselecting are swallowed so onDateChanged still
                    // runs.
                    try {
                        fragment.refreshGuide()
                        // requestId wins when present: requestId null with viewType 12 deselects
                        // 12, and a value of -1 skips deselection.
                        val targetGroupId = this.requestId ?: viewType
                        if (targetGroupId != -1L) fragment.groupAdapter?.deselectGroup(targetGroupId)
                    } catch (_: Exception) {
                    }
                }
                // onDateChanged runs whether or not activeRequest is set.
                fragment.onDateChanged(group as LocalDate)
                return Unit
            }
        }
    }
}
