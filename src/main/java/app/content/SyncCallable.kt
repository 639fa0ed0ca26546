/*
 * Runs one of two transactional jobs, chosen by the constructor. The group-entry job removes
 * custom group entries for a set of content ids and passes the resolved owner id back through a
 * Ref. The sync job parses a callable function's response into a SyncQueueState. Only if the
 * validator's revision and the shared sync sequence are still current does it go on to record
 * playlist mappings, apply content policies, write dirty rows, store sync sessions, reconcile
 * server URLs, credentials and EPG sources by protocol version, confirm group snapshots and purge
 * old entries. Stale and finished sync runs both return the parsed state.
 */
package app.content

import app.core.PlaylistUtils
import app.film.FilmDaoImpl
import app.groupmenu.GroupMenuCache
import app.sports.WatchSyncHelper
import app.sync3.AppServices
import app.sync3.DirtyRowUpdater
import app.sync3.ItemList
import app.sync3.PlaylistSyncUtils
import app.sync3.SyncQueueState
import com.google.android.gms.tasks.Task
import com.google.firebase.functions.HttpsCallableResult
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.entity.PlaylistSyncMappingEntity
import integration.IntegrationStore
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import java.util.concurrent.Callable

class SyncCallable : Callable<Any?> {
    // 0: removes custom group entries, 1: applies a sync response
    private val state: Int
    /**
     * owner, source and holder are typed Any because the two constructors store different objects
     * in them; call() casts them back according to state, so the pairing set by each constructor
     * must stay as it is.
     */
    private val owner: Any
    private val source: Any
    private val holder: Any
    private val userId: Long
    private val generation: Long
    private val contentType: String

    /**
     * Sync-job constructor. call() reads source.result, which on a Play Services Task throws
     * unless the task completed successfully, so a finished task must be passed.
     */
    constructor(
        owner: FilmDaoImpl,
        source: Task<HttpsCallableResult>,
        holder: ItemList,
        userId: Long,
        generation: Long,
        unused: Long,
        contentType: String,
    ) {
        this.state = 1
        this.owner = owner
        this.source = source
        this.holder = holder
        this.userId = userId
        this.generation = generation
        this.contentType = contentType
    }

    /**
     * Group-entry constructor: the ids go into source and the Ref into holder, which call() fills
     * with the owner id.
     */
    constructor(contentType: String, owner: WatchSyncHelper, userId: Long, generation: Long, ids: java.util.LinkedHashSet<Long>, holder: kotlin.jvm.internal.Ref.ObjectRef<Long?>) {
        this.state = 0
        this.owner = owner
        this.source = ids
        this.holder = holder
        this.userId = userId
        this.generation = generation
        this.contentType = contentType
    }

    /**
     * Any state other than 0 takes the sync-job branch.
     */
    override fun call(): Any? = when (state) {
        0 -> {
            val owner = owner as WatchSyncHelper
            val ids = source as java.util.LinkedHashSet<Long>
            val holder = holder as kotlin.jvm.internal.Ref.ObjectRef<Long?>
            // The same normalized type is used for matching, removal and touchGroupMenu, so all
            // three see one spelling.
            val normalizedType = GroupMenuCache.normalizeContentType(this.contentType)
            // Only the first entry whose contentId is in ids and whose type matches ignoring case
            // is kept; it serves only as a fallback source of the owner id.
            val matchingEntry = owner.customGroupEntryDao.getEntriesForPlaylist(this.userId, this.generation).asSequence()
                .firstOrNull { ids.contains(it.contentId) && it.contentType.equals(normalizedType, ignoreCase = true) }
            // The owner is resolved before removeEntries runs, because afterwards the matching
            // entry could no longer be found; the group's own userId wins over the entry's.
            val ownerId = owner.groupDao.getGroupById(this.userId)?.userId ?: matchingEntry?.userId
            val removed = owner.customGroupEntryDao.removeEntries(this.userId, this.generation, normalizedType, ids.toList())
            // Example: ids {5, 7} with only 7 stored gives removed = 1, so the menu is touched and
            // the Ref receives the owner id; with removed = 0 the Ref stays null and callers skip
            // the group sync.
            if (removed > 0) {
                ownerId?.let {
                    owner.touchGroupMenu(it, this.generation, normalizedType)
                    holder.element = it
                }
            }
            // The count is returned boxed in Any; GroupAssignLambda casts it back to Number.
            removed
        }
        else -> {
            val owner = owner as FilmDaoImpl
            val source = source as Task<HttpsCallableResult>
            val holder = holder as app.sync3.ItemList
            val response = source.result
            // This state object is returned on every path, including the early stale returns, so
            // callers always get whatever was parsed.
            val state = app.sync3.SyncQueueState()
            // If the data is not a map, every field of state keeps its default and the later loops
            // find no mapping, cursors or accepted UUIDs.
            val payload = FilmDaoImpl.asMap(response?.data)
            if (payload != null) {
                // Keys become local playlist ids and values become strings; the mapping later
                // supplies a UUID for drafts that have none of their own.
                FilmDaoImpl.asMap(payload["remoteMapping"])?.let { mapping ->
                    val parsedMapping = HashMap<Long, String>()
                    mapping.forEach { (key, value) ->
                        parsedMapping[FilmDaoImpl.toLong(key)] = FilmDaoImpl.toStringOrEmpty(value)
                    }
                    state.remoteMapping = parsedMapping
                }
                // Protocol versions are narrowed to Int and compared with fixed thresholds further
                // down: 2 for server URLs, 1 for credentials, EPG sources and group sync.
                state.serverUrlsVersion = FilmDaoImpl.toLong(payload["serverUrlsV2ProtocolVersion"]).toInt()
                state.xtreamCredentialsVersion = FilmDaoImpl.toLong(payload["xtreamCredentialsProtocolVersion"]).toInt()
                state.epgSourcesVersion = FilmDaoImpl.toLong(payload["epgSourcesV2ProtocolVersion"]).toInt()
                state.groupSyncVersion = FilmDaoImpl.toLong(payload["groupSyncProtocolVersion"]).toInt()
                // Entries are trimmed and blank ones dropped, so " u1 " is stored as "u1" and "  "
                // is ignored.
                FilmDaoImpl.asList(payload["acceptedGroupPlaylistUuids"])?.forEach { raw ->
                    FilmDaoImpl.toStringOrEmpty(raw).trim().takeIf(String::isNotEmpty)?.let(state.acceptedGroupUuids::add)
                }
                FilmDaoImpl.asList(payload["existingGroupPlaylistUuids"])?.forEach { raw ->
                    FilmDaoImpl.toStringOrEmpty(raw).trim().takeIf(String::isNotEmpty)?.let(state.existingGroupUuids::add)
                }
                // Cursor keys are trimmed the same way; a blank key is skipped and its cursor is
                // not kept.
                FilmDaoImpl.asMap(payload["acceptedGroupCursors"])?.forEach { (key, value) ->
                    val uuid = (key as String?)?.trim().orEmpty()
                    if (uuid.isNotEmpty()) state.acceptedGroupCursors[uuid] = FilmDaoImpl.toLong(value)
                }
            }
            val validator = holder.parent
            // Stale guard: a validator whose revision is no longer current ends the run with the
            // parsed state and no writes.
            if (validator != null && !validator.isRevisionCurrent(owner.database as android.content.Context, this.userId)) {
                state
            } else if (PlaylistSyncRepository.sequence.get() != this.generation) {
                state
            } else {
                // Holds the local ids of drafts confirmed to match their remote playlist; it
                // selects which playlists get dirty rows, sync sessions and the purge.
                val touched = ArrayList<Long>()
                for (playlist in holder.playlists as List<app.sync3.PlaylistDraft?>) {
                    // localPlaylistId is the playlist key for mappings and DAO calls, so rows without
                    // a positive value are skipped.
                    if (playlist == null || playlist.localPlaylistId <= 0L) continue
                    val localUuid = FilmDaoImpl.trimmedOrNull(playlist.remotePlaylistUuid)
                    val remoteUuid = state.remoteMapping?.let {
                        FilmDaoImpl.trimmedOrNull(it[playlist.localPlaylistId])
                    }
                    // A non-blank remotePlaylistUuid of the draft always takes precedence over the server's
                    // remoteMapping entry.
                    val effectiveUuid = localUuid ?: remoteUuid
                    // A mapping is recorded only when the server supplied the UUID; inside the
                    // lock, the sequence and the absence of an existing mapping are checked again,
                    // so a newer run or an earlier mapping is not overwritten.
                    if (localUuid == null && remoteUuid != null) {
                        val adapter = owner.groupSyncAdapter as PlaylistSyncRepository
                        val playlistHash = playlist.localPlaylistId
                        synchronized(PlaylistSyncRepository.lock) {
                            if (PlaylistSyncRepository.sequence.get() == this.generation &&
                                adapter.playlistSyncDao.findMappingById(playlistHash) == null
                            ) {
                                adapter.playlistSyncDao.insertMapping(
                                    PlaylistSyncMappingEntity(playlistHash, remoteUuid, this.userId),
                                )
                            }
                        }
                    }
                    // The contains check keeps each id once: two drafts with local id 4 give
                    // touched = [4].
                    if (owner.isRemotePlaylistMatch(playlist.localPlaylistId, this.userId, effectiveUuid) &&
                        !touched.contains(playlist.localPlaylistId)
                    ) {
                        touched += playlist.localPlaylistId
                    }
                }
                // Policies are looked up by the draft's own remotePlaylistUuid, not the mapping
                // fallback, and run before the DirtyRowUpdater steps, which receive the same
                // holder.
                FilmDaoImpl.asMap(payload?.get("contentSyncPolicies"))?.let { policies ->
                    for (playlist in holder.playlists as List<app.sync3.PlaylistDraft?>) {
                        if (playlist == null) continue
                        val policy = FilmDaoImpl.asMap(policies[playlist.remotePlaylistUuid]) ?: continue
                        // Only a Boolean false disables a list; a missing key, null or any other
                        // value leaves the list untouched.
                        if (false == policy["favoritesEnabled"]) {
                            playlist.favorites.clear()
                        }
                        if (false == policy["historyEnabled"]) {
                            playlist.history.clear()
                            playlist.pendingChanges.clear()
                        }
                    }
                }
                val services = owner.filmAdapter as app.sync3.AppServices
                if (touched.isNotEmpty()) {
                    // The revision check is repeated inside IntegrationStore.LOCK, so the check
                    // and the writes happen under the same lock.
                    synchronized(IntegrationStore.LOCK) {
                        val contextValidator = holder.parent
                        if (contextValidator == null ||
                            contextValidator.isRevisionCurrent(services.context as android.content.Context, this.userId)
                        ) {
                            // With no validator, confirmed is false, so neither VOD favourites nor
                            // progress is included.
                            val confirmed = contextValidator != null && contextValidator.isValid(services.context as android.content.Context, this.userId)
                            val db = AppDatabase.getDatabase(services.context as android.content.Context)
                            // Favourites need both a valid validator and its includeFavorites
                            // flag; progress follows the same rule with includeProgress.
                            val includeFavorites = confirmed && contextValidator?.includeFavorites == true
                            // Favourites and progress are written in two separate transactions; if
                            // the second fails, the first stays committed.
                            db.runInTransaction(
                                app.sync3.DirtyRowUpdater(holder, touched, includeFavorites, this.userId, db),
                            )
                            val progressDb = AppDatabase.getDatabase(services.context as android.content.Context)
                            progressDb.runInTransaction(
                                app.sync3.DirtyRowUpdater(holder, touched, confirmed && contextValidator?.includeProgress == true, progressDb, this.userId),
                            )
                        }
                    }
                }
                // A sync session is stored only for mappings owned by this user; a touched id
                // without a mapping is skipped.
                for (playlistId in touched) {
                    val adapter = owner.groupSyncAdapter as PlaylistSyncRepository
                    val mapping = adapter.playlistSyncDao.findMappingById(playlistId)
                    if (mapping != null && mapping.userId == this.userId) {
                        app.sync3.PlaylistSyncUtils.storeSyncSession(this.userId, owner.database as android.content.Context, mapping.remotePlaylistUuid, this.contentType)
                    }
                }
                // Example: serverUrlsVersion 1 makes supportsServerUrls false, so unchanged URLs
                // take the branch that calls updateChecksum without a sync.
                val supportsServerUrls = state.serverUrlsVersion >= 2
                val supportsXtreamCredentials = state.xtreamCredentialsVersion >= 1
                val supportsEpgSources = state.epgSourcesVersion >= 1
                val adapter = owner.groupSyncAdapter as PlaylistSyncRepository
                for (playlist in holder.playlists as List<app.sync3.PlaylistDraft?>) {
                    if (playlist == null || playlist.localPlaylistId <= 0L) continue
                    // Uses the same draft-first UUID resolution as the first loop; drafts that do
                    // not match their remote playlist get no field updates.
                    val uuid = FilmDaoImpl.trimmedOrNull(playlist.remotePlaylistUuid)
                        ?: state.remoteMapping?.let { FilmDaoImpl.trimmedOrNull(it[playlist.localPlaylistId]) }
                    if (!owner.isRemotePlaylistMatch(playlist.localPlaylistId, this.userId, uuid)) continue
                    if (playlist.serverUrlsV2Changed) {
                        // The size check runs first, so the indexed comparison reads remoteUrls
                        // only when both lists have the same length; each local entry is read as a
                        // StatusInfo and compared by its message.
                        val localUrls = FilmDaoImpl.normalizeServerUrls(playlist.serverUrls)
                        val remoteUrls = (owner.serverUrls as PlaylistServerUrls).getServerUrls(playlist.localPlaylistId)
                        val target = playlist.localPlaylistId
                        // URLs are compared by count and position, so the same URLs in a different
                        // order count as changed and request a new sync whatever the protocol
                        // version.
                        if (remoteUrls.size != localUrls.size ||
                            localUrls.indices.any { !PlaylistUtils.isSameUrl(remoteUrls[it], (localUrls[it] as app.sync3.StatusInfo).message) }
                        ) {
                            adapter.playlistSyncDao.updateChecksum(target, this.userId, uuid)
                            owner.syncIfRemoteMatches(playlist.localPlaylistId, this.userId, uuid)
                        } else if (supportsServerUrls) {
                            // The draft's own serverUrlsVersion, not the response's, is passed to
                            // the update.
                            val applied = adapter.playlistSyncDao.updateSyncTime(target, this.userId, playlist.serverUrlsVersion, uuid)
                            // applied <= 0 means no row was updated for this serverUrlsVersion, so a
                            // new sync is requested instead.
                            if (applied <= 0) owner.syncIfRemoteMatches(playlist.localPlaylistId, this.userId, uuid)
                        } else {
                            // With an older protocol, links are cleared but no sync is
                            // requested.
                            adapter.playlistSyncDao.updateChecksum(target, this.userId, uuid)
                        }
                    }
                    // Credentials are not compared with stored values: only the protocol version
                    // decides between a versioned update, which falls back to a sync when no row
                    // changes, and updateRemoteId without a sync.
                    if (playlist.credentialsChanged) {
                        val target = playlist.localPlaylistId
                        if (supportsXtreamCredentials) {
                            val applied = adapter.playlistSyncDao.updateMapping(target, this.userId, playlist.xtreamCredentialsVersion, uuid)
                            if (applied <= 0) owner.syncIfRemoteMatches(playlist.localPlaylistId, this.userId, uuid)
                        } else {
                            adapter.playlistSyncDao.updateRemoteId(target, this.userId, uuid)
                        }
                    }
                    if (playlist.epgSourcesV2Changed) {
                        val target = playlist.localPlaylistId
                        // Stored sources are looked up by user, local playlist and the draft's
                        // epgUrl, then compared with the draft's sources.
                        val storedSources = (owner.channelMatcher as EpgChannelMatcher).getEpgSources(this.userId, playlist.localPlaylistId, playlist.epgUrl)
                        // Differing EPG sources are marked dirty and request a sync whatever
                        // the protocol version.
                        if (!FilmDaoImpl.epgSourcesEqual(storedSources, playlist.epgSources)) {
                            adapter.playlistSyncDao.updateStatusByKey(target, this.userId, uuid)
                            owner.syncIfRemoteMatches(playlist.localPlaylistId, this.userId, uuid)
                        } else if (supportsEpgSources) {
                            // As with server URLs, a versioned update that changes no row triggers
                            // a sync.
                            val applied = adapter.playlistSyncDao.updateLocalId(target, this.userId, playlist.epgSourcesVersion, uuid)
                            if (applied <= 0) owner.syncIfRemoteMatches(playlist.localPlaylistId, this.userId, uuid)
                        } else {
                            adapter.playlistSyncDao.updateStatusByKey(target, this.userId, uuid)
                        }
                    }
                }
                val groupSyncDao = owner.groupSyncDao as com.albevo.wave_iptv.dao.GroupSyncDao
                // Group snapshots are confirmed only when the server reports group sync protocol
                // version 1 or higher; the accepted UUIDs are copied into a HashSet for the
                // lookups below.
                if (state.groupSyncVersion >= 1) {
                    val acceptedUuids = HashSet(state.acceptedGroupUuids)
                    for (playlist in holder.playlists as List<app.sync3.PlaylistDraft?>) {
                        if (playlist == null) continue
                        // Drafts without a groupState have nothing to confirm and are skipped.
                        val snapshot = playlist.groupState ?: continue
                        // The draft's UUID is used when it has text; otherwise the remoteMapping
                        // entry for its local id is used.
                        var groupUuid = playlist.remotePlaylistUuid
                        if (!FilmDaoImpl.hasText(groupUuid)) {
                            val remoteMapping = state.remoteMapping
                            if (remoteMapping != null) {
                                groupUuid = remoteMapping[playlist.localPlaylistId]
                            }
                        }
                        // The dirty flag is cleared (clearDirtyIfVersion: only while localVersion is
                        // still the version sent) only after the UUID is accepted and matches, and
                        // sync state is written only if it updated at least one row.
                        if (FilmDaoImpl.hasText(groupUuid) && acceptedUuids.contains(groupUuid) &&
                            owner.isRemotePlaylistMatch(playlist.localPlaylistId, this.userId, groupUuid) &&
                            groupSyncDao.clearDirtyIfVersion(playlist.localPlaylistId, snapshot.id) > 0
                        ) {
                            // Read after the dirty flag is cleared; it only supplies the fallback
                            // cursor.
                            val syncState = groupSyncDao.findState(playlist.localPlaylistId)
                            // Server cursor wins over the locally stored one
                            val cursor = if (state.acceptedGroupCursors.containsKey(groupUuid)) {
                                // Example: cursors {u1: 42} give 42 for u1, while any other UUID
                                // uses the stored remoteCursor or 0.
                                state.acceptedGroupCursors[groupUuid]!!
                            } else {
                                syncState?.remoteCursor ?: 0L
                            }
                            // The snapshot is stored as JSON together with the chosen cursor and
                            // the current time in milliseconds.
                            val snapshotJson = JSONObject(PlaylistSyncUtils.groupStateToMap(snapshot)).toString()
                            groupSyncDao.saveRemoteSnapshot(playlist.localPlaylistId, cursor, System.currentTimeMillis(), snapshotJson)
                            // The tombstones sent with the snapshot (TimedToken: value = syncUuid) are
                            // deleted once the server accepted it.
                            if (snapshot.updates.isNotEmpty()) {
                                val entryUuids = ArrayList<String>()
                                for (entry in snapshot.updates) {
                                    // Updates that are not a TimedToken, or whose value has no
                                    // text, contribute nothing.
                                    if (entry is app.sync3.TimedToken && FilmDaoImpl.hasText(entry.value)) {
                                        entryUuids.add(entry.value)
                                    }
                                }
                                // replaceTombstones is skipped when no entry has a usable UUID.
                                if (entryUuids.isNotEmpty()) {
                                    groupSyncDao.replaceTombstones(playlist.localPlaylistId, entryUuids)
                                }
                            }
                        }
                    }
                }
                // The purge runs on every run that passed the stale guards, even when touched is
                // empty.
                app.sync3.PlaylistSyncUtils.purgeOldEntries(owner.database as android.content.Context, this.userId, touched)
                state
            }
        }
    }
}
