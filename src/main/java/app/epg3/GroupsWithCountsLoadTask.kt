/*
 * Loads a playlist's groups, shows them at once on the main thread with cached channel counts,
 * then recounts in the background and hands the new counts back to the fragment. Each main-thread
 * step compares seq with f.requestSeq, so once a newer request starts, this run stops touching the
 * UI. The total channel count travels in the same map under key -999. The finally block calls
 * onDone unless the error handler already did.
 */
package app.epg3

import android.content.Context
import androidx.leanback.widget.GeneralHelpers
import com.albevo.wave_iptv.EpgFragment
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import stalker.CatalogRegistry

internal class GroupsWithCountsLoadTask(private val f: EpgFragment,
                            private val playlistId: Long,
                            private val userId: Long,
                            private val appContext: Context,
                            private val seq: Long,
                            private val onDone: () -> Unit) {
    suspend fun run() {
        // Records whether the error handler already called onDone, so the finally block does not
        // call it a second time.
        var notified = false
        try {
            // Grupy
            val groups = f.loadGroups(playlistId, userId)

            // Widocznośc grup (override)
            val visMap = f.groupVisibilityDao.findVisibilityMap(playlistId, userId)
            // A stored visibility override for a group wins; a group with no entry falls back to
            // its own isVisible flag.
            val visibleGroups = groups.filter { visMap[it.id] ?: it.isVisible }
                .sortedWith(compareBy { it.name })
            val liveOnly = f.isLiveOnly(userId)
            // Cache count’ów (LIVE liczony zawsze od nowa)
            val cached = if (liveOnly) null
            else EpgDatabaseHelper.getCachedMap(playlistId, userId)
            val counts = cached ?: emptyMap()

            // Krok 1: pokaż grupy od razu — używamy cache, licznik dopiszemy po policzeniu
            val first = withContext(Dispatchers.Main) {
                f.populateCategories(
                    groups = groups,
                    visibleGroups = visibleGroups,
                    counts = counts,
                    onRefresh = onDone
                )
                // pełne menu: "Wszystkie kanały"
                f.categoryAdapter.setItems(listOf(EpisodeActionRow.ItemType.AllChannels) + visibleGroups.map {
                    EpisodeActionRow.ItemType.Category(it.name, it.colorArgb)
                })
                f.autoSelectIfNeeded()
                // The block yields true only if no newer request began while the groups were
                // shown; on false the run returns, and the finally check then fails too.
                seq == f.requestSeq
            }
            if (!first) return

            // Krok 2: policz grupy + total w tle, na końcu podmień mapę w adapterze

            // bufor na total policzony tylko gdy naprawdę liczymy
            var pendingTotal: Int? = null

            val finalCounts: Map<Long, Int> = try {
                if (liveOnly) {
                    CatalogRegistry
                        .getOrCreate(c = appContext, profileId = userId)
                        .getVisibleMap("LIVE")
                } else {
                    // Only visible groups whose name lacks "+18" are recounted; distinct drops
                    // repeated ids.
                    val changedIds = visibleGroups
                        .asSequence()
                        .filter { !it.name.contains("+18") }
                        .map { it.id } // tylko widoczne
                        .distinct()
                        .toList()
                    val job = EpgDatabaseHelper.loadCounts(
                        f.database,
                        playlistId, userId, changedIds
                    ) {
                        // If loadCounts runs this callback, the total is kept in pendingTotal so
                        // finalization need not count again.
                        pendingTotal = f.countVisibleChannels(playlistId, userId)
                    }
                    job.await()
                }
            } catch (_: Exception) {
                // Any counting failure falls back to the map shown in step one (cached or empty).
                counts
            }

            // Finalizacja — dopisz total pod kluczem -999
            val updatedCounts = HashMap(finalCounts).apply {
                GeneralHelpers.refreshGroupLimits(
                    appContext,
                    f.database,
                    playlistId,
                    userId,
                    map = this as MutableMap<Any?, Any?>
                )
                // The total is taken from pendingTotal, then a fresh count, then the cached -999
                // entry. In live-only mode with a failing count, cached is null, so no total is
                // written or saved.
                val total = pendingTotal
                    ?: try {
                        f.countVisibleChannels(playlistId, userId)
                    } catch (_: Exception) {
                        cached?.get(-999L)
                    }
                if (total != null) {
                    put(-999L, total)
                    EpgDatabaseHelper.saveCount(playlistId, userId, -999L, total)
                }
            }
            val updated = updatedCounts.toMap()

            withContext(Dispatchers.Main) {
                // Results from a superseded request are dropped.
                if (seq != f.requestSeq) return@withContext
                f.refreshCurrentFilter(
                    countsOverride = updated,
                    sortedVisibleOverride = visibleGroups
                )
            }
        } catch (ce: CancellationException) {
            // Rethrown so cancellation is not swallowed by the generic handler below.
            throw ce
        } catch (_: Exception) {
            withContext(Dispatchers.Main) {
                if (seq == f.requestSeq) {
                    onDone()
                    notified = true
                }
            }
        } finally {
            // NonCancellable lets this final check run even after cancellation. Main.immediate
            // skips a redispatch when the code is already on the main thread.
            withContext(NonCancellable + Dispatchers.Main.immediate) {
                if (!notified && seq == f.requestSeq) onDone()
            }
        }
    }
}
