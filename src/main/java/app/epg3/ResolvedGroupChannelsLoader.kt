/*
 * Loads the channels of one playlist group and hands them to the fragment through jobs run on the
 * main dispatcher. Variant 0 receives a group entity, loads directly and routes any failure to
 * EpgGroupLoadTask. Variant 1 first resolves the entity by id hint or by name, then loads by id,
 * and queries channels by group name when no usable id turns up. A -1 in either channel id skips
 * id-based loading in both variants.
 */
package app.epg3

import android.os.Looper
import app.content.EpgGroupLoadTask
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import stalker.CatalogRegistry

/**
 * Resolves the group entity, loads its channels and hands the result to the
 * program guide on the main thread.
 */
class ResolvedGroupChannelsLoader private constructor(
    private val variant: Int,
    private val channelIdA: Long,
    private val channelIdB: Long,
    private val groupIdHint: Long,
    private val fragment: EpgFragment,
    private val name: String?,
    private val groupId: Long,
    private var entity: GroupEntity?,
) {
    /** Loads with the given group entity; failures are reported on the main thread. */
    constructor(
        channelIdA: Long,
        channelIdB: Long,
        fragment: EpgFragment,
        groupIdHint: Long,
        entity: GroupEntity,
        groupId: Long,
        name: String?,
    ) : this(
        variant = 0,
        channelIdA = channelIdA,
        channelIdB = channelIdB,
        groupIdHint = groupIdHint,
        fragment = fragment,
        name = name,
        groupId = groupId,
        entity = entity,
    )

    /** Resolves the group entity from the id hint or the group name before loading. */
    constructor(
        channelIdA: Long,
        channelIdB: Long,
        groupIdHint: Long,
        fragment: EpgFragment,
        name: String?,
        groupId: Long,
    ) : this(
        variant = 1,
        channelIdA = channelIdA,
        channelIdB = channelIdB,
        groupIdHint = groupIdHint,
        fragment = fragment,
        name = name,
        groupId = groupId,
        entity = null,
    )

    suspend fun load() {
        if (variant == 0) loadVariant0() else loadVariant1()
    }

    private suspend fun loadVariant0() {
        try {
            // When either channel id is -1, no channels are loaded here, and control passes to
            // PlaylistGroupsStepTask on the main dispatcher instead.
            if (channelIdA == -1L || channelIdB == -1L) {
                withContext(
                    Dispatchers.Main,
                    PlaylistGroupsStepTask(groupId, fragment),
                )
                return
            }

            val hintReceived = groupIdHint
            // This load runs on the caller's dispatcher; only the hand-off below switches to Main.
            val dataReceived = fragment.loadGroupChannels(channelIdA, channelIdB, groupIdHint, entity)

            withContext(
                Dispatchers.Main,
                ProgramGuideRestoreJob(
                    groupId,
                    fragment,
                    hintReceived,
                    channelIdA,
                    channelIdB,
                    name,
                    dataReceived,
                ),
            )
        } catch (e: CancellationException) {
            // Cancellation is rethrown ahead of the generic catch so the coroutine still stops
            // instead of being reported as a load failure.
            throw e
        } catch (e: Exception) {
            // Any other failure, from the load or from the restore job itself, hands the ids to
            // EpgGroupLoadTask on the main dispatcher.
            withContext(
                Dispatchers.Main,
                EpgGroupLoadTask(
                    groupId,
                    fragment,
                    groupIdHint,
                    channelIdA,
                    channelIdB,
                ),
            )
        }
    }

    private suspend fun loadVariant1() {
        val combinedList: List<Any?> =
            when {
                channelIdA == -1L || channelIdB == -1L -> {
                    // Without a channel pair the group is matched only by name, and a null name is
                    // passed to the query as is.
                    fragment.database.channelDao().findByGroupe(name)
                }

                else -> {
                    // A positive hint is tried first; a zero or negative hint counts as absent.
                    var bestId: Long? = if (groupIdHint > 0) groupIdHint else null
                    entity = findEntity(bestId)
                    bestId = if (groupIdHint > 0) groupIdHint else null
                    // A positive hint wins; otherwise the resolved entity's id is used, e.g. hint
                    // 0 with entity id 42 loads group 42.
                    if (bestId == null) bestId = entity?.id
                    // With no id, or an id of 0 or below, loading falls back to the name query.
                    if (bestId == null || bestId <= 0L) {
                        fragment.database.channelDao().findByGroupe(name)
                    } else {
                        fragment.loadGroupChannels(channelIdA, channelIdB, bestId, entity)
                    }
                }
            }

        // No catch wraps this path, so a failing query, load or restore job propagates to the
        // caller of load().
        withContext(
            Dispatchers.Main,
            ProgramGuideRestoreJob(
                fragment,
                groupId,
                channelIdA,
                channelIdB,
                groupIdHint,
                name,
                combinedList,
            ),
        )
    }

    /**
     * Tries, in order, the id under channelIdB, a database lookup by name, the in-memory catalog,
     * then a freshly loaded catalog; the first match wins and null means nothing matched.
     */
    private fun findEntity(n: Long?): GroupEntity? {
        if (n != null) {
            val entityL = fragment.findGroupById(channelIdB, n)
            if (entityL != null) {
                return entityL
            }
        }
        val channelId = channelIdB
        val bestStr = name
        // Every name lookup needs a channel id other than -1 and a non-blank name; otherwise only
        // the id lookup above can match.
        if (channelId != -1L && bestStr != null && !bestStr.isBlank()) {
            // The database lookup and the catalog load are skipped on the main thread, so only the
            // in-memory catalog is checked there.
            val isMainThread = Looper.myLooper() == Looper.getMainLooper()
            if (!isMainThread) {
                val mName =
                    try {
                        // A throwing query counts as no match, and the search goes on to the
                        // catalog.
                        fragment.database.groupDao().findGroupByName(channelId, bestStr)
                    } catch (e: Throwable) {
                        null
                    }
                if (mName != null) {
                    return mName
                }
            }
            val memory = CatalogRegistry.find(channelId)
            if (memory != null) {
                // Same trimming rule as java.lang.String.trim()
                if (!memory.isLoading && bestStr.trim { it <= ' ' }.isNotEmpty()) {
                    // Groups keyed by id are searched before the per-category lists.
                    for (group in memory.groupsById.values) {
                        if (name.equals(group.customName, ignoreCase = true) ||
                            name.equals(group.originalName, ignoreCase = true)
                        ) {
                            return group
                        }
                    }
                    for (candidates in memory.groupsByCategory.values) {
                        for (candidate in candidates) {
                            if (name.equals(candidate.customName, ignoreCase = true) ||
                                name.equals(candidate.originalName, ignoreCase = true)
                            ) {
                                return candidate
                            }
                        }
                    }
                }
            }
            // Last resort: off the main thread, and only when the fragment reports a catalog
            // source for the channel, groups are loaded through a catalog session.
            if (!isMainThread && fragment.hasCatalogSource(channelId)) {
                try {
                    val sess = CatalogRegistry.getOrCreate(fragment.requireContext(), channelId)
                    val catalog = sess.loadGroups()
                    for (candidate in catalog) {
                        if (name.equals(candidate.customName, ignoreCase = true) ||
                            name.equals(candidate.originalName, ignoreCase = true)
                        ) {
                            return candidate
                        }
                    }
                } catch (e: Throwable) {
                    // A failing session or load ends the search with null rather than throwing.
                    return null
                }
            }
        }
        return null
    }
}
