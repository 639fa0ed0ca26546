// Kinds of StatefulSuspendLambda that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.sports

import android.net.Uri
import app.common.AppDirectories
import app.content.CleanupTarget
import app.epg.EpgQuery
import app.epg.EpgSource
import app.external.ExternalSources
import app.groups.ParentalFilter
import app.content.ContentStorageManager
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R
import java.io.File
import kotlin.coroutines.Continuation
import kotlin.io.walkBottomUp
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast
import app.trakt.TraktAccountState
import com.albevo.wave_iptv.trakt.ui.TraktSettingsViewModel

/**
 * variant selects the behaviour of both create and invokeSuspend. id, subject and payload are
 * untyped captures that each variant casts to its own types.
 */
internal class StatefulSuspendLambdaUnbuiltKinds(val variant: Int, val id: Long, var subject: Any?, val payload: Any?) {
/**
 * This constructor always produces variant 6, with the fragment as subject and the query as
 * payload.
 */
constructor(id: Long, fragment: EpgFragment, continuation: Continuation<Any?>?, query: EpgQuery) : super(2, continuation) { variant=6; this.id=id; subject=fragment; payload=query }
/**
 * Builds a new StatefulSuspendLambda of the same variant from the same captures and the given
 * completion. Argument order differs per variant, and a variant outside 3 to 8 yields null.
 */
fun create(value: Any?, completion: Continuation<*>): Any? { val continuation=completion as Continuation<Any?>; return when(variant){
3 -> StatefulSuspendLambda(subject as CleanupTarget, payload as ContentStorageManager, id, continuation, 3)
4 -> StatefulSuspendLambda(subject as ContentStorageManager, id, payload as Function1<*, *>, continuation, 4)
5 -> StatefulSuspendLambda(subject as EpgFragment, id, payload as List<*>, continuation, 5)
6 -> StatefulSuspendLambda(id, subject as EpgFragment, continuation, payload as EpgQuery)
7 -> StatefulSuspendLambda(subject as EpgFragment, payload as EpgSource, id, continuation, 7)
8 -> StatefulSuspendLambda(subject as TraktSettingsViewModel, id, payload as TraktAccountState, continuation, 8)
else -> null
} }
/**
 * The result argument is not read. Each variant returns Unit, a computed value, or null.
 */
fun invokeSuspend(result: Result<Any?>): Any? { val extra=payload; when(variant){
// Variant 3 maps the CleanupTarget ordinal onto the five flags of clear. Ordinals 0 to 3 set one
// flag each, and ordinal 4 sets the first two together. Any other ordinal throws
// NoWhenBranchMatchedException.
3 -> { val storage=extra as ContentStorageManager; when((subject as CleanupTarget).ordinal){ 0 -> ContentStorageManager.cleanerOf(storage).clear(id, false, false, true, false); 1 -> ContentStorageManager.cleanerOf(storage).clear(id, true, false, false, false); 2 -> ContentStorageManager.cleanerOf(storage).clear(id, false, true, false, false); 3 -> ContentStorageManager.cleanerOf(storage).clear(id, false, false, false, true); 4 -> ContentStorageManager.cleanerOf(storage).clear(id, true, true, false, false); else -> throw NoWhenBranchMatchedException() }; return Unit }
// Variant 4 reports progress through function for steps 0 to 3, at 15 then 100 percent. Sync stays
// paused and blocked during orphan cleanup. The finally block always releases it, and requests a
// resync only if the transaction set changed. A recording file is kept if its path equals, or lies
// under, a recording's outputPath or file-scheme playbackUri, or if any path segment is a
// recording id. walkBottomUp visits children first, so a folder emptied in the same pass is
// removed. With 2 roots, the reported percents are 0 and 50.
4 -> { val storage=subject as ContentStorageManager; val function=extra as (Any?) -> Unit; val entity=storage.getPlaylistOrThrow(id); val context=storage.context; val progressSteps=listOf(context.getString(R.string.content_management_step_cache), context.getString(R.string.content_management_step_orphans), context.getString(R.string.content_management_step_recordings), context.getString(R.string.content_management_step_database)); ContentStorageManager.notifyChanged(storage); function(ContentStorageManager.buildProgress(storage.context.getString(R.string.content_management_operation_cleanup_title), context.getString(R.string.content_management_progress_cache_cleanup), progressSteps, 0, 15)); ContentStorageManager.clearMemoryCache(storage); ContentStorageManager.clearDiskCache(storage); function(ContentStorageManager.buildProgress(storage.context.getString(R.string.content_management_operation_cleanup_title), context.getString(R.string.content_management_progress_cache_cleanup_done), progressSteps, 0, 100)); val userOwnerId=entity.userOwnerId; val changed=Ref.BooleanRef(); storage.syncController().pause(); storage.syncController().block(id); try { function(ContentStorageManager.buildProgress(context.getString(R.string.content_management_operation_cleanup_title), context.getString(R.string.content_management_progress_orphan_cleanup), progressSteps, 1, 15)); storage.database.runInTransaction(androidx.media3.exoplayer.audio.TwoIdTaskRunnable(storage, userOwnerId, id, changed, 4)); for (file in AppDirectories.cacheDirs(context)){ ContentStorageManager.clearDirectory(file) }; for (file in storage.imageCacheDirs()){ ContentStorageManager.clearDirectory(file) }; for (file in storage.tempDirs()){ ContentStorageManager.clearDirectory(file) }; function(ContentStorageManager.buildProgress(context.getString(R.string.content_management_operation_cleanup_title), context.getString(R.string.content_management_progress_orphan_cleanup_done), progressSteps, 1, 100)) } finally { if (changed.element) storage.syncController().requestResync(id, "content_management_cleanup"); storage.syncController().release("content_management_cleanup") }; val recordings=storage.database.recordingDao().findAllRecordings(); val relevantPaths=recordings.flatMap { val outputPath=it.outputPath?.takeIf { path -> path.isNotBlank() }; val playbackPath=it.playbackUri?.takeIf { uri -> uri.isNotBlank() }?.let { uri -> runCatching { val parsed=Uri.parse(uri); if (parsed.scheme.equals("file", ignoreCase = true)) parsed.path?.takeIf { path -> path.isNotBlank() } else null }.getOrNull() }; listOfNotNull(outputPath, playbackPath) }.map { ContentStorageManager.normalizedPath(File(it)) }.toSet(); val relevantRecordingDirs=recordings.map { it.id.toString() }.toSet(); val recordingsRoot=storage.findRecordings(); recordingsRoot.forEachIndexed { index, root -> val percent=((index.toFloat() / recordingsRoot.size.coerceAtLeast(1)) * 100f).roundToInt(); function(ContentStorageManager.buildProgress(context.getString(R.string.content_management_operation_cleanup_title), context.getString(R.string.content_management_progress_recordings_cleanup), progressSteps, 2, percent)); if (root.exists()) { root.walkBottomUp().forEach { file -> val fullPath=ContentStorageManager.normalizedPath(file); val normalizedPath=file.path.replace('\\', '/'); if (fullPath !in relevantPaths && relevantPaths.none { path -> fullPath.startsWith(path + File.separator) } && normalizedPath.split('/').none { segment -> segment in relevantRecordingDirs }) { if (file.isDirectory) { if (file.listFiles().isNullOrEmpty()) file.delete() } else file.delete() } } } }; function(ContentStorageManager.buildProgress(context.getString(R.string.content_management_operation_cleanup_title), context.getString(R.string.content_management_progress_recordings_done), progressSteps, 2, 100)); ContentStorageManager.compactDatabase(storage, context.getString(R.string.content_management_operation_cleanup_title), progressSteps, function, 3); ContentStorageManager.notifyChanged(storage); return Unit }
// Variant 5 checks isFallbackEnabled both before and after building the items. It returns the
// items paired with their index, or null if fallback is off at either check.
5 -> { val fragment=subject as EpgFragment; if(EpgFragment.isFallbackEnabled()){ val fallback=fragment.buildFallbackItems(id, extra as List<Nothing>); if(EpgFragment.isFallbackEnabled()) return Pair(fallback, fragment.indexItems(fallback)) }; return null }
// Variant 6 clears the pending programs, query, channel and cache only when the same playlist id
// and query are still pending. Any other pending request is left alone.
6 -> { val fragment=subject as EpgFragment; if(id == fragment.pendingPlaylistId && fragment.pendingQuery == extra as EpgQuery){ fragment.pendingPrograms=null; fragment.pendingQuery=null; fragment.pendingChannel=null; fragment.pendingCache.clear() }; return Unit }
// Variant 7 reads the channel from the external source or from the database. It is returned as a
// channel item only if the parental filter keeps it. Otherwise the result is null.
7 -> { val fragment=subject as EpgFragment; val source=extra as EpgSource; val channel=if(fragment.isExternalSource(source.sourceId)){ ExternalSources.forPlaylist(fragment.requireContext(), source.sourceId).channelSource()?.getChannels(listOf(source.channelId)).orEmpty().firstOrNull() } else { fragment.database.chaineTVDao().findChannel(source.channelId, id, source.sourceId) }; return if(channel != null && ParentalFilter.create(fragment.database, id, fragment.parentalState, false, false).filter(listOf(channel)).isNotEmpty()) EpgFragment.toChannelItem(channel, fragment.context?.applicationContext, null, null) else null }
// Variant 8 acts only when id is the active profile. For a positive id with a linked account, a
// pending sync raises the sync prompt once per profile, guarded by promptedProfileId, and resets
// setupProfileId. Otherwise the setup prompt is posted once, unless it was dismissed or is already
// configured. An unlinked account or a non-positive id resets both markers to Long.MIN_VALUE,
// which lets the prompts appear again.
8 -> { val state=extra as TraktAccountState; val viewModel=subject as TraktSettingsViewModel; if(viewModel.profileProvider.activeProfileId() == id){ viewModel.accountState.update(state); if(id > 0L && state.isLinked){ val tracker=viewModel.traktRepository.accountStore; if(tracker.hasPendingSync(id)){ if(viewModel.promptedProfileId != id){ viewModel.promptedProfileId=id; viewModel.setupProfileId=Long.MIN_VALUE; viewModel.syncPrompt.post(true) } } else if (!(tracker.isDismissed(id) || tracker.isConfigured(id)) && viewModel.setupProfileId != id) { viewModel.setupProfileId=id; viewModel.setupPrompt.post(true) } } else { if(viewModel.promptedProfileId == id) viewModel.promptedProfileId=Long.MIN_VALUE; if(viewModel.setupProfileId == id) viewModel.setupProfileId=Long.MIN_VALUE } }; return Unit }
}; return null } }
