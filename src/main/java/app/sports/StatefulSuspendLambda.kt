@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.sports

import android.net.Uri
import app.common.AppDirectories
import app.common.PlaylistKinds
import app.content.CleanupTarget
import app.content.EstimatedBytes
import app.content.SyncPolicy
import app.contentmanagement.ContentMetric
import app.contentmanagement.ContentPolicyState
import app.contentmanagement.PlaylistPickerEntry
import app.contentmanagement.PlaylistStorageSnapshot
import app.contentmanagement.RecordingMetric
import app.epg.EpgQuery
import app.epg.EpgSource
import app.external.ExternalSources
import app.groups.ParentalFilter
import app.recording.RecordingUtils
import app.content.StorageManager2
import app.sync3.GroupSyncCoordinator
import app.trakt.TraktAccountState
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.dao.GroupDao
import com.albevo.wave_iptv.trakt.ui.TraktSettingsViewModel
import com.albevo.wavetvplayer.R
import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.io.walkBottomUp
import kotlin.jvm.internal.Ref
import kotlin.math.roundToLong
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast

/** Coroutine body shared by several call sites; [variant] selects which one runs. */
internal class StatefulSuspendLambda : SuspendLambda, Function2<Any?, Any?, Any?> { val variant: Int; val id: Long; var subject: Any? = null; val payload: Any?
constructor(id: Long, fragment: EpgFragment, continuation: Continuation<Any?>?, query: EpgQuery) : super(2, continuation) { variant=6; this.id=id; subject=fragment; payload=query }
constructor(storage: StorageManager2, id: Long, continuation: Continuation<Any?>?) : super(2, continuation) { variant=2; payload=storage; this.id=id }
/**
 * Differs from the next constructor only in whether id comes before or after the second value.
 */
constructor(first: Any?, id: Long, second: Any?, continuation: Continuation<Any?>?, variant: Int) : super(2, continuation) { this.variant=variant; subject=first; this.id=id; payload=second }
constructor(first: Any?, second: Any?, id: Long, continuation: Continuation<Any?>?, variant: Int) : super(2, continuation) { this.variant=variant; subject=first; payload=second; this.id=id }
/**
 * Rebuilds an instance with the same captured fields for the current variant. Variant 2 also
 * stores the coroutine's first argument in subject.
 */
@Suppress("UNCHECKED_CAST") override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> { val continuation=completion as Continuation<Any?>; return when(variant){
0 -> StatefulSuspendLambda(subject as EventGuideRepository, id, payload as SportsFollowUi, continuation, 0)
1 -> StatefulSuspendLambda(subject as String?, payload as WatchSyncHelper, id, continuation, 1)
2 -> { val lambda=StatefulSuspendLambda(payload as StorageManager2, id, continuation); lambda.subject=value; lambda }
3 -> StatefulSuspendLambda(subject as CleanupTarget, payload as StorageManager2, id, continuation, 3)
4 -> StatefulSuspendLambda(subject as StorageManager2, id, payload as Function1<*, *>, continuation, 4)
5 -> StatefulSuspendLambda(subject as EpgFragment, id, payload as List<*>, continuation, 5)
6 -> StatefulSuspendLambda(id, subject as EpgFragment, continuation, payload as EpgQuery)
7 -> StatefulSuspendLambda(subject as EpgFragment, payload as EpgSource, id, continuation, 7)
else -> StatefulSuspendLambda(subject as TraktSettingsViewModel, id, payload as TraktAccountState, continuation, 8)
} as Continuation<Unit> }
/**
 * Each invoke builds a fresh instance through create, so captured fields are never shared between
 * runs.
 */
override fun invoke(p1: Any?, p2: Any?): Any? = (create(p1, p2 as Continuation<*>) as StatefulSuspendLambda).invokeSuspend(Result.success(Unit))
override fun invokeSuspend(result: Result<Any?>): Any? { val extra=payload; when(variant){
// Deletes every follow of this profile whose UI form matches the target event, not only an
// identical row.
0 -> { val repository=subject as EventGuideRepository; if ("https://sportsdb-proxy.example".isBlank()) return Unit; val dao=repository.database.sportsFollowDao(); val target=extra as SportsFollowUi; dao.findByUser(id).filter { follow -> isSameEvent(com.bumptech.glide.d_2.toUpdateRecord(repository.toFollow(follow)), com.bumptech.glide.d_2.toUpdateRecord(target)) }.forEach { follow -> dao.deleteFollow(id, follow.id) }; return Unit }
// A blank or null colour is stored as an empty string. A missing group returns without touching
// sync. The sync timestamp is set before the update so the coordinator sees the new value.
1 -> { val holder=extra as WatchSyncHelper; val groupDao=holder.groupDao as GroupDao; val normalized=(subject as String?)?.takeIf { it.isNotBlank() } ?: ""; val entity=groupDao.getGroupById(id) ?: return Unit; entity.accentColor=normalized; entity.syncUpdatedAt=System.currentTimeMillis(); groupDao.updateGroup(entity); (holder.actionExecutor as GroupSyncCoordinator).onGroupUpdated(entity.playlistId, entity); return Unit }
// Builds the storage overview. 78% of total space is split by weighted item counts (live 1.2,
// movies 4.5, series 8.0, sports 0.45). With 1,000,000 bytes total (780,000 to split), 10 live, 2
// movies, 1 series and 0 sports give weights 12+9+8+0=29, so live 322,759, movies 242,069, series
// 215,172 and sports 0. With zero space or zero weight, every share is 0. A failing count reads as
// 0, and a failing recording query as an empty list. Virtual playlists get all-false settings
// instead of stored ones. Each recording counts as the larger of bytesRecorded and its measured
// size. That size comes from outputPath when positive, else from a file or content playback URI,
// else bytesRecorded; a URI that fails to parse also falls back to bytesRecorded.
2 -> { val storage=extra as StorageManager2; val entity=storage.getPlaylistOrThrow(id); val context=storage.context; val userOwnerId=entity.userOwnerId; val profile=storage.database.userDao().findById(userOwnerId); val availablePlaylists=storage.database.playlistDao().findByUser(userOwnerId).mapTo(ArrayList()) { PlaylistPickerEntry(it.playlistId, it.name?.takeIf { name -> name.isNotBlank() } ?: context.getString(R.string.content_management_playlist_default_name)) }; val live=runCatching { storage.database.chaineTVDao().countForPlaylist(userOwnerId, id) }.getOrDefault(0); val movies=runCatching { storage.database.movieDao().countDuplicates(userOwnerId, id) }.getOrDefault(0); val series=runCatching { storage.database.seriesDao().countForPlaylist(userOwnerId, id) }.getOrDefault(0); val sports=runCatching { storage.database.epgDao().countEntries(id) }.getOrDefault(0); val totalBytes=storage.getDatabaseSize(); val freeBytes=storage.getTempCacheSize(); val usableBytes=storage.getCacheSize(); val recordings=runCatching { storage.database.recordingDao().findByPlaylistAndUser(userOwnerId, id) }.getOrDefault(emptyList()); val distributableBytes=(totalBytes * 0.78f).roundToLong(); val liveWeight=live * 1.2; val sportsWeight=sports * 0.45; val moviesWeight=movies * 4.5; val seriesWeight=series * 8.0; val totalWeight=liveWeight + moviesWeight + seriesWeight + sportsWeight; val cachePlaylistBytes=if (distributableBytes > 0L && totalWeight > 0.0) EstimatedBytes((liveWeight / totalWeight * distributableBytes).roundToLong(), (moviesWeight / totalWeight * distributableBytes).roundToLong(), (seriesWeight / totalWeight * distributableBytes).roundToLong(), (sportsWeight / totalWeight * distributableBytes).roundToLong()) else EstimatedBytes(0L, 0L, 0L, 0L); val defaultSettings=SyncPolicy(false, false, false, false); val cacheSettings=if (PlaylistKinds.isVirtual(entity)) defaultSettings else storage.settingsStore.readAllowed(id); val recordingSettings=if (!PlaylistKinds.isVirtual(entity)) storage.settingsStore.readEffective(id) else defaultSettings; val lastUpdate=entity.lastUpdateDate?.time ?: 0L; val playlistName=entity.name?.takeIf { it.isNotBlank() } ?: context.getString(R.string.content_management_playlist_default_name); val resolvedProfileName=profile?.name?.takeIf { it.isNotBlank() } ?: context.getString(R.string.content_management_unknown_profile); val recordingBytes=recordings.sumOf { recording -> val fileSize=recording.outputPath?.takeIf { it.isNotBlank() }?.let { StorageManager2.getSize(File(it)) } ?: 0L; val resolvedPlaybackBytes=if (fileSize > 0L) fileSize else recording.playbackUri?.takeIf { it.isNotBlank() }?.let { uri -> runCatching { val parsed=Uri.parse(uri); when { parsed.scheme.equals("file", ignoreCase = true) -> StorageManager2.getSize(File(parsed.path.orEmpty())); parsed.scheme.equals("content", ignoreCase = true) -> storage.getUriSize(parsed); else -> recording.bytesRecorded } }.getOrNull() ?: recording.bytesRecorded } ?: recording.bytesRecorded; maxOf(resolvedPlaybackBytes, recording.bytesRecorded) }; val activeRecordingCount=recordings.count { recording -> RecordingUtils.isActiveStatus(recording.status) }; return PlaylistStorageSnapshot(entity.playlistId, playlistName, resolvedProfileName, lastUpdate, totalBytes, usableBytes, freeBytes, RecordingMetric(recordings.size, recordingBytes, activeRecordingCount), ContentMetric(live, cachePlaylistBytes.channelsBytes), ContentMetric(movies, cachePlaylistBytes.moviesBytes), ContentMetric(series, cachePlaylistBytes.seriesBytes), ContentMetric(sports, cachePlaylistBytes.epgBytes), availablePlaylists, ContentPolicyState(cacheSettings.films, cacheSettings.series, cacheSettings.channels, cacheSettings.epg), ContentPolicyState(recordingSettings.films, recordingSettings.series, recordingSettings.channels, recordingSettings.epg)) }
// Each CleanupTarget ordinal maps to a fixed flag set, and ordinal 4 combines the flags of 1 and
// 2. An enum entry beyond 4 throws NoWhenBranchMatchedException.
3 -> { val storage=extra as StorageManager2; when((subject as CleanupTarget).ordinal){ 0 -> StorageManager2.cleanerOf(storage).clear(id, false, false, true, false); 1 -> StorageManager2.cleanerOf(storage).clear(id, true, false, false, false); 2 -> StorageManager2.cleanerOf(storage).clear(id, false, true, false, false); 3 -> StorageManager2.cleanerOf(storage).clear(id, false, false, false, true); 4 -> StorageManager2.cleanerOf(storage).clear(id, true, true, false, false); else -> throw NoWhenBranchMatchedException() }; return Unit }
// Cleanup runs in four reported steps: caches (0), orphans (1), recordings (2), database (3). Sync
// is paused and this playlist blocked while orphan rows and cache, image and temp directories are
// cleared. The finally block always releases the sync lock, and asks for a resync only if the
// transaction set the changed flag. In the recordings sweep, a file is kept if its normalized path
// is referenced by a recording, lies under a referenced path, or has a path segment equal to a
// recording id. walkBottomUp visits children before their directory, so folders emptied by this
// pass are removed in the same pass, while non-empty ones stay. Progress per root is
// index/size*100; with 3 roots that is 0, 33 and 67 before the final 100.
4 -> { val storage=subject as StorageManager2; val function=extra as (Any?) -> Unit; val entity=storage.getPlaylistOrThrow(id); val context=storage.context; val progressSteps=listOf(context.getString(R.string.content_management_step_cache), context.getString(R.string.content_management_step_orphans), context.getString(R.string.content_management_step_recordings), context.getString(R.string.content_management_step_database)); StorageManager2.notifyChanged(storage); function(StorageManager2.buildProgress(storage.context.getString(R.string.content_management_operation_cleanup_title), context.getString(R.string.content_management_progress_cache_cleanup), progressSteps, 0, 15)); StorageManager2.clearMemoryCache(storage); StorageManager2.clearDiskCache(storage); function(StorageManager2.buildProgress(storage.context.getString(R.string.content_management_operation_cleanup_title), context.getString(R.string.content_management_progress_cache_cleanup_done), progressSteps, 0, 100)); val userOwnerId=entity.userOwnerId; val changed=Ref.BooleanRef(); storage.syncController().pause(); storage.syncController().block(id); try { function(StorageManager2.buildProgress(context.getString(R.string.content_management_operation_cleanup_title), context.getString(R.string.content_management_progress_orphan_cleanup), progressSteps, 1, 15)); storage.database.runInTransaction(androidx.media3.exoplayer.audio.j_2(storage, userOwnerId, id, changed, 4)); for (file in AppDirectories.cacheDirs(context)){ StorageManager2.clearDirectory(file) }; for (file in storage.imageCacheDirs()){ StorageManager2.clearDirectory(file) }; for (file in storage.tempDirs()){ StorageManager2.clearDirectory(file) }; function(StorageManager2.buildProgress(context.getString(R.string.content_management_operation_cleanup_title), context.getString(R.string.content_management_progress_orphan_cleanup_done), progressSteps, 1, 100)) } finally { if (changed.element) storage.syncController().requestResync(id, "content_management_cleanup"); storage.syncController().release("content_management_cleanup") }; val recordings=storage.database.recordingDao().findAllRecordings(); val relevantPaths=recordings.flatMap { val outputPath=it.outputPath?.takeIf { path -> path.isNotBlank() }; val playbackPath=it.playbackUri?.takeIf { uri -> uri.isNotBlank() }?.let { uri -> runCatching { val parsed=Uri.parse(uri); if (parsed.scheme.equals("file", ignoreCase = true)) parsed.path?.takeIf { path -> path.isNotBlank() } else null }.getOrNull() }; listOfNotNull(outputPath, playbackPath) }.map { StorageManager2.normalizedPath(File(it)) }.toSet(); val relevantRecordingDirs=recordings.map { it.id.toString() }.toSet(); val recordingsRoot=storage.findRecordings(); recordingsRoot.forEachIndexed { index, root -> val percent=((index.toFloat() / recordingsRoot.size.coerceAtLeast(1)) * 100f).roundToInt(); function(StorageManager2.buildProgress(context.getString(R.string.content_management_operation_cleanup_title), context.getString(R.string.content_management_progress_recordings_cleanup), progressSteps, 2, percent)); if (root.exists()) { root.walkBottomUp().forEach { file -> val fullPath=StorageManager2.normalizedPath(file); val normalizedPath=file.path.replace('\\', '/'); if (fullPath !in relevantPaths && relevantPaths.none { path -> fullPath.startsWith(path + File.separator) } && normalizedPath.split('/').none { segment -> segment in relevantRecordingDirs }) { if (file.isDirectory) { if (file.listFiles().isNullOrEmpty()) file.delete() } else file.delete() } } } }; function(StorageManager2.buildProgress(context.getString(R.string.content_management_operation_cleanup_title), context.getString(R.string.content_management_progress_recordings_done), progressSteps, 2, 100)); StorageManager2.compactDatabase(storage, context.getString(R.string.content_management_operation_cleanup_title), progressSteps, function, 3); StorageManager2.notifyChanged(storage); return Unit }
// The fallback flag is checked again after building, so if it is switched off meanwhile the built
// items are dropped and null is returned.
5 -> { val fragment=subject as EpgFragment; if(EpgFragment.isFallbackEnabled()){ val fallback=fragment.buildFallbackItems(id, extra as List<Nothing>); if(EpgFragment.isFallbackEnabled()) return Pair(fallback, fragment.indexItems(fallback)) }; return null }
// Pending state is cleared only if the playlist id and query still match, so a newer request's
// state is left alone.
6 -> { val fragment=subject as EpgFragment; if(id == fragment.pendingPlaylistId && fragment.pendingQuery == extra as EpgQuery){ fragment.pendingPrograms=null; fragment.pendingQuery=null; fragment.pendingChannel=null; fragment.pendingCache.clear() }; return Unit }
// The channel comes from the external source when the id names one, otherwise from the local
// table. It is returned only if the parental filter keeps it, else null.
7 -> { val fragment=subject as EpgFragment; val source=extra as EpgSource; val channel=if(fragment.isExternalSource(source.sourceId)){ ExternalSources.forPlaylist(fragment.requireContext(), source.sourceId).channelSource()?.getChannels(listOf(source.channelId)).orEmpty().firstOrNull() } else { fragment.database.chaineTVDao().findChannel(source.channelId, id, source.sourceId) }; return if(channel != null && ParentalFilter.create(fragment.database, id, fragment.parentalState, false, false).filter(listOf(channel)).isNotEmpty()) EpgFragment.toChannelItem(channel, fragment.context?.applicationContext, null, null) else null }
else -> { val state=extra as TraktAccountState; val viewModel=subject as TraktSettingsViewModel; if(viewModel.profileProvider.activeProfileId() == id){ viewModel.accountState.update(state); if(id > 0L && state.isLinked){ val tracker=viewModel.traktRepository.accountStore; if(tracker.hasPendingSync(id)){ if(viewModel.promptedProfileId != id){ viewModel.promptedProfileId=id; viewModel.setupProfileId=Long.MIN_VALUE; viewModel.syncPrompt.post(true) } } else if (!(tracker.isDismissed(id) || tracker.isConfigured(id)) && viewModel.setupProfileId != id) { viewModel.setupProfileId=id; viewModel.setupPrompt.post(true) } } else { if(viewModel.promptedProfileId == id) viewModel.promptedProfileId=Long.MIN_VALUE; if(viewModel.setupProfileId == id) viewModel.setupProfileId=Long.MIN_VALUE } }; return Unit }
} } }
