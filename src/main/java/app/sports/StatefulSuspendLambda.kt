/*
 * Runs one of three coroutine bodies, picked by variant: deleting a user's sports follows that
 * match a given event, setting a group's accent colour and reporting the change to a sync
 * coordinator, or building a storage snapshot for one playlist. Each instance carries an id plus
 * two untyped slots, subject and payload, and create casts them back to the types the chosen
 * variant expects. invoke always goes through create, so every run works on a fresh copy.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.sports

import android.net.Uri
import app.common.PlaylistKinds
import app.content.EstimatedBytes
import app.content.SyncPolicy
import app.contentmanagement.ContentMetric
import app.contentmanagement.ContentPolicyState
import app.contentmanagement.PlaylistPickerEntry
import app.contentmanagement.PlaylistStorageSnapshot
import app.contentmanagement.RecordingMetric
import app.epg.EpgSource
import app.recording.RecordingUtils
import app.content.ContentStorageManager
import app.sync3.GroupSyncCoordinator
import com.albevo.wave_iptv.dao.GroupDao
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
constructor(storage: ContentStorageManager, id: Long, continuation: Continuation<Any?>?) : super(2, continuation) { variant=2; payload=storage; this.id=id }
/**
 * Used by variant 0: first is the repository, second is the event to match.
 */
constructor(first: Any?, id: Long, second: Any?, continuation: Continuation<Any?>?, variant: Int) : super(2, continuation) { this.variant=variant; subject=first; this.id=id; payload=second }
/**
 * Used by variant 1, where the id comes after both objects: first is the colour string and second
 * is the helper.
 */
constructor(first: Any?, second: Any?, id: Long, continuation: Continuation<Any?>?, variant: Int) : super(2, continuation) { this.variant=variant; subject=first; payload=second; this.id=id }
/**
 * Variants 0 and 1 rebuild from their stored fields and ignore value. Variant 2 keeps the incoming
 * value in subject, although its body never reads it.
 */
@Suppress("UNCHECKED_CAST") override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> { val continuation=completion as Continuation<Any?>; return when(variant){
0 -> StatefulSuspendLambda(subject as EventGuideRepository, id, payload as SportsFollowUi, continuation, 0)
1 -> StatefulSuspendLambda(subject as String?, payload as WatchSyncHelper, id, continuation, 1)
2 -> { val lambda=StatefulSuspendLambda(payload as ContentStorageManager, id, continuation); lambda.subject=value; lambda }
else -> null // kinds nothing builds
} as Continuation<Unit> }
/**
 * The Unit passed as the result is never read by any variant. The return value is the body's
 * value: Unit, null or a PlaylistStorageSnapshot.
 */
override fun invoke(p1: Any?, p2: Any?): Any? = (create(p1, p2 as Continuation<*>) as StatefulSuspendLambda).invokeSuspend(Result.success(Unit))
override fun invokeSuspend(result: Result<Any?>): Any? { val extra=payload; when(variant){
// Every follow of user id whose converted form isSameEvent judges equal to the target is deleted
// one at a time, so duplicate follows of one event are all removed.
0 -> { val repository=subject as EventGuideRepository; if ("https://sportsdb-proxy.example".isBlank()) return Unit; val dao=repository.database.sportsFollowDao(); val target=extra as SportsFollowUi; dao.findByUser(id).filter { follow -> isSameEvent(com.bumptech.glide.d_2.toUpdateRecord(repository.toFollow(follow)), com.bumptech.glide.d_2.toUpdateRecord(target)) }.forEach { follow -> dao.deleteFollow(id, follow.id) }; return Unit }
// A null or blank colour is stored as an empty string. If the group no longer exists, nothing is
// written and the coordinator is not told. The timestamp is set before updateGroup so the stored
// row and the coordinator's copy agree.
1 -> { val holder=extra as WatchSyncHelper; val groupDao=holder.groupDao as GroupDao; val normalized=(subject as String?)?.takeIf { it.isNotBlank() } ?: ""; val entity=groupDao.getGroupById(id) ?: return Unit; entity.accentColor=normalized; entity.syncUpdatedAt=System.currentTimeMillis(); groupDao.updateGroup(entity); (holder.actionExecutor as GroupSyncCoordinator).onGroupUpdated(entity.playlistId, entity); return Unit }
// Only getPlaylistOrThrow can fail the call; count and recording queries that throw fall back to 0
// or an empty list. 78% of the database size is shared out by weighted counts (channels 1.2, EPG
// entries 0.45, movies 4.5, series 8). For example, 100 channels, 10 movies, 5 series and a
// 1000-byte database give weights 120, 45 and 40 over 205, so 780 bytes split into 457, 171 and
// 152. Virtual playlists get all-false policies. A recording's size is its output file's size when
// positive; otherwise its playback URI is tried, with file or content lookups and bytesRecorded as
// the fallback. The larger of that size and bytesRecorded is used.
2 -> { val storage=extra as ContentStorageManager; val entity=storage.getPlaylistOrThrow(id); val context=storage.context; val userOwnerId=entity.userOwnerId; val profile=storage.database.userDao().findById(userOwnerId); val availablePlaylists=storage.database.playlistDao().findByUser(userOwnerId).mapTo(ArrayList()) { PlaylistPickerEntry(it.playlistId, it.name?.takeIf { name -> name.isNotBlank() } ?: context.getString(R.string.content_management_playlist_default_name)) }; val live=runCatching { storage.database.chaineTVDao().countForPlaylist(userOwnerId, id) }.getOrDefault(0); val movies=runCatching { storage.database.movieDao().countForPlaylist(userOwnerId, id) }.getOrDefault(0); val series=runCatching { storage.database.seriesDao().countForPlaylist(userOwnerId, id) }.getOrDefault(0); val sports=runCatching { storage.database.epgDao().countEntries(id) }.getOrDefault(0); val totalBytes=storage.getDatabaseSize(); val freeBytes=storage.getTempCacheSize(); val usableBytes=storage.getCacheSize(); val recordings=runCatching { storage.database.recordingDao().findByPlaylistAndUser(userOwnerId, id) }.getOrDefault(emptyList()); val distributableBytes=(totalBytes * 0.78f).roundToLong(); val liveWeight=live * 1.2; val sportsWeight=sports * 0.45; val moviesWeight=movies * 4.5; val seriesWeight=series * 8.0; val totalWeight=liveWeight + moviesWeight + seriesWeight + sportsWeight; val cachePlaylistBytes=if (distributableBytes > 0L && totalWeight > 0.0) EstimatedBytes((liveWeight / totalWeight * distributableBytes).roundToLong(), (moviesWeight / totalWeight * distributableBytes).roundToLong(), (seriesWeight / totalWeight * distributableBytes).roundToLong(), (sportsWeight / totalWeight * distributableBytes).roundToLong()) else EstimatedBytes(0L, 0L, 0L, 0L); val defaultSettings=SyncPolicy(false, false, false, false); val cacheSettings=if (PlaylistKinds.isVirtual(entity)) defaultSettings else storage.settingsStore.readAllowed(id); val recordingSettings=if (!PlaylistKinds.isVirtual(entity)) storage.settingsStore.readEffective(id) else defaultSettings; val lastUpdate=entity.lastUpdateDate?.time ?: 0L; val playlistName=entity.name?.takeIf { it.isNotBlank() } ?: context.getString(R.string.content_management_playlist_default_name); val resolvedProfileName=profile?.name?.takeIf { it.isNotBlank() } ?: context.getString(R.string.content_management_unknown_profile); val recordingBytes=recordings.sumOf { recording -> val fileSize=recording.outputPath?.takeIf { it.isNotBlank() }?.let { ContentStorageManager.getSize(File(it)) } ?: 0L; val resolvedPlaybackBytes=if (fileSize > 0L) fileSize else recording.playbackUri?.takeIf { it.isNotBlank() }?.let { uri -> runCatching { val parsed=Uri.parse(uri); when { parsed.scheme.equals("file", ignoreCase = true) -> ContentStorageManager.getSize(File(parsed.path.orEmpty())); parsed.scheme.equals("content", ignoreCase = true) -> storage.getUriSize(parsed); else -> recording.bytesRecorded } }.getOrNull() ?: recording.bytesRecorded } ?: recording.bytesRecorded; maxOf(resolvedPlaybackBytes, recording.bytesRecorded) }; val activeRecordingCount=recordings.count { recording -> RecordingUtils.isActiveStatus(recording.status) }; return PlaylistStorageSnapshot(entity.playlistId, playlistName, resolvedProfileName, lastUpdate, totalBytes, usableBytes, freeBytes, RecordingMetric(recordings.size, recordingBytes, activeRecordingCount), ContentMetric(live, cachePlaylistBytes.channelsBytes), ContentMetric(movies, cachePlaylistBytes.moviesBytes), ContentMetric(series, cachePlaylistBytes.seriesBytes), ContentMetric(sports, cachePlaylistBytes.epgBytes), availablePlaylists, ContentPolicyState(cacheSettings.films, cacheSettings.series, cacheSettings.channels, cacheSettings.epg), ContentPolicyState(recordingSettings.films, recordingSettings.series, recordingSettings.channels, recordingSettings.epg)) }
else -> return null // kinds nothing builds
} } }
