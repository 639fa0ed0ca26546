/*
 * Loads EPG data for one channel in the background and hands each result to
 * EpgFragment.PageQueryBlock on the main thread. It first fetches the channel's "LIVE" menu. If
 * none comes back, it either calls PageQueryBlock with no data (when initialChannel is set) or
 * builds data through the fragment. Otherwise, if PageQueryBlock returns true, it fetches a
 * refreshed menu and delivers a second result. Failures other than cancellation go to
 * EpgErrorBlock, and EpgWindowBlock(pageFrom) runs on every exit.
 */
package app.epg3

import android.content.Context
import app.groupmenu.GroupMenuCache
import app.groupmenu.Playlist
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

class EpgLoadLambda(
    private val repository: GroupMenuCache,
    private val channelId: Long,
    private val initialChannel: Playlist?,
    private val fragment: EpgFragment,
    private val startTime: Long,
    private val useLive: Boolean,
    private val context: Context,
    private val params: Map<*, *>,
    private val pageFrom: Int,
    private val pageTo: Int
) {

    /**
     * This is an operator extension on CoroutineScope, so it is called with a scope as receiver.
     * Each hand-off to the fragment switches to Dispatchers.Main first.
     */
    suspend operator fun CoroutineScope.invoke() {
        try {
            val liveChannel = try {
                repository.getMenuAsync(channelId, "LIVE").get()
            } catch (e: Throwable) {
                // Cancellation is rethrown so the coroutine stops. Any other failure counts as no
                // channel and leads to the fallback branches below.
                if (e is CancellationException) {
                    throw e
                }
                null
            }
            if (liveChannel == null) {
                if (initialChannel != null) {
                    withContext(Dispatchers.Main) {
                        EpgFragment.PageQueryBlock(
                            epgFragment = fragment,
                            pageEpoch = pageFrom,
                            currentRequestEpoch = pageTo,
                            channelId = channelId,
                            startTime = startTime,
                            useLive = useLive,
                        )
                    }
                    return
                }
                // A failed build becomes an empty payload, so the fragment still gets a result
                // instead of the load reaching the error path.
                val builtEpgData = runCatching {
                    fragment.buildEpgData(channelId, startTime, useLive, context)
                }.getOrElse {
                    IntegratedLiveMenuPayload(emptyList(), emptyMap(), emptyList())
                }
                withContext(Dispatchers.Main) {
                    EpgFragment.PageQueryBlock(
                        epgFragment = fragment,
                        pageEpoch = pageFrom,
                        currentRequestEpoch = pageTo,
                        channelId = channelId,
                        startTime = startTime,
                        useLive = useLive,
                        builtEpgData = builtEpgData
                    )
                }
                return
            }

            val builtEpgData = fragment.loadChannelEpg(liveChannel, startTime, useLive, context, params)
            // Only this call's Boolean is used: true triggers exactly one reload, and false ends
            // the load here.
            val shouldReload: Boolean = withContext(Dispatchers.Main) {
                EpgFragment.PageQueryBlock(
                    epgFragment = fragment,
                    pageEpoch = pageFrom,
                    currentRequestEpoch = pageTo,
                    channelId = channelId,
                    startTime = startTime,
                    useLive = useLive,
                    builtEpgData = builtEpgData
                )
            }
            if (!shouldReload) {
                return
            }

            // Fall back to the channel already loaded when the reload fails
            val reloadedChannel = try {
                repository.getRefreshedMenuAsync(channelId, "LIVE").get()
            } catch (e: Throwable) {
                if (e is CancellationException) {
                    throw e
                }
                liveChannel
            }
            // In live mode the params are rebuilt from the reloaded channel. Otherwise the reload
            // passes an empty map rather than the original params.
            val reloadParams: Map<*, *> = if (useLive) {
                fragment.buildEpgParams(channelId, reloadedChannel)
            } else {
                emptyMap<Any?, Any?>()
            }
            val reloadedEpgData = fragment.loadChannelEpg(reloadedChannel, startTime, useLive, context, reloadParams)
            withContext(Dispatchers.Main) {
                EpgFragment.PageQueryBlock(
                    epgFragment = fragment,
                    pageEpoch = pageFrom,
                    currentRequestEpoch = pageTo,
                    channelId = channelId,
                    startTime = startTime,
                    useLive = useLive,
                    builtEpgData = reloadedEpgData
                )
            }
        } catch (e: CancellationException) {
            // This is rethrown before the generic catch, so a cancelled load never calls
            // EpgErrorBlock.
            throw e
        } catch (e: Throwable) {
            withContext(Dispatchers.Main) {
                fragment.EpgErrorBlock(pageFrom)
            }
        } finally {
            // NonCancellable lets this switch to Main run even after cancellation, when
            // withContext would otherwise throw at once. Main.immediate skips the redispatch when
            // the code is already on the main thread.
            withContext(NonCancellable + Dispatchers.Main.immediate) {
                fragment.EpgWindowBlock(pageFrom)
            }
        }
    }

}
